/*
 * Routes events between objects in one process. post pushes an object into a single shared
 * subject, and register uses reflection to subscribe each @Subscribe method of an object to events
 * matching its first parameter type. The subscriptions are stored under their owning object so
 * that unregister can cancel them together. The annotation's scheduler picks the thread each
 * method runs on. A listener gets only events posted after it registered, because a publish
 * subject keeps no history.
 */
package com.vivo.iot.sdk.rx;

import android.util.ArrayMap;

import com.vivo.iot.sdk.utils.IotLog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {
    private static final String TAG = "RxBus";
    private final Subject<Object, Object> mBus;
    /**
     * Maps each registered object to the subscriptions made for its annotated methods. Keys
     * compare by equals and hashCode. The map is only touched inside the synchronized register and
     * unregister.
     */
    private final ArrayMap<Object, List<Subscription>> mSubscriptionArray;

    public static class InstanceHolder {
        /**
         * Created when getInstance first loads the holder class. The public constructor still
         * allows separate buses, and those share no events.
         */
        private static RxBus instance = new RxBus();
    }

    public static RxBus getInstance() {
        return InstanceHolder.instance;
    }

    public RxBus() {
        // Wrapping the PublishSubject in a SerializedSubject lets post be called from several
        // threads at once without concurrent onNext calls reaching subscribers.
        mBus = new SerializedSubject<>(PublishSubject.create());
        mSubscriptionArray = new ArrayMap<>();
    }

    /**
     * 注册
     *
     * @param observable 观察者
     */
    public synchronized void register(final Object observable) {
        // Registering the same object again is ignored, so its methods are not subscribed twice
        // and do not receive each event twice.
        if (mSubscriptionArray.containsKey(observable)) {
            IotLog.v(TAG, "[register] mSubscriptionArray has contain.");
            return;
        }
        Method[] methods = observable.getClass().getDeclaredMethods();
        boolean contains = false;
        for (final Method method : methods) {
            if (method != null && method.isAnnotationPresent(Subscribe.class)) {
                contains = true;
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                // Annotated methods must take at least one parameter. Its type decides which
                // events they get, because ofType passes any instance of it; a parameter of type
                // Object therefore receives every posted event.
                Class<?> parameterType = method.getParameterTypes()[0];
                Subscription subscription = mBus.ofType(parameterType)
                        .observeOn(getScheduler(subscribe.scheduler()))
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object value) {
                                // Catching here keeps a throwing subscriber from ending its
                                // subscription, so later events still reach it; the failure is
                                // logged only by method name.
                                try {
                                    method.setAccessible(true);
                                    method.invoke(observable, value);
                                } catch (Exception e) {
                                    IotLog.v(TAG, "[register] ex:" + method.getName());
                                }
                            }
                        });

                List<Subscription> subscriptions;
                if (mSubscriptionArray.containsKey(observable)) {
                    subscriptions = mSubscriptionArray.get(observable);
                } else {
                    subscriptions = new ArrayList<>();
                }
                subscriptions.add(subscription);
                mSubscriptionArray.put(observable, subscriptions);
            }
        }
        if (!contains) {
            IotLog.v(TAG, "[register] fail, class:" + observable.getClass());
        }
    }

    private Scheduler getScheduler(RunningThreadType threadType) {
        switch (threadType) {
            case computation:
                return Schedulers.computation();
            case immediate:
                return Schedulers.immediate();
            case io:
                return Schedulers.io();
            case newThread:
                return Schedulers.newThread();
            case trampoline:
                return Schedulers.trampoline();
            case mainThread:
                return AndroidSchedulers.mainThread();
            default:
                return Schedulers.immediate();
        }
    }

    /**
     * 反注册
     *
     * @param observable 观察者
     */
    public synchronized void unregister(Object observable) {
        if (!mSubscriptionArray.containsKey(observable)) {
            IotLog.v(TAG, "[unregister] mSubscriptionArray uncontain observable.");
            return;
        }
        List<Subscription> subscriptions = mSubscriptionArray.get(observable);
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        // Removing the entry after unsubscribing lets the same object register again later.
        mSubscriptionArray.remove(observable);
    }

    /**
     * 发送事件
     *
     * @param object 事件对象
     */
    public void post(Object object) {
        // This method is not synchronized; the serialized subject orders concurrent calls. With
        // immediate subscribers, their methods run before this call returns.
        mBus.onNext(object);
    }

    /**
     * 返回指定类型的带Subject
     *
     * @param eventType 要返回的事件类型
     * @param <T>       被观察者
     * @return Observable<T>
     */
    public <T> Observable<T> getObservable(Class<T> eventType) {
        // Returns a filtered view of the bus. The caller subscribes and must unsubscribe itself,
        // because these subscriptions are not tracked by unregister.
        return mBus.ofType(eventType);
    }

    public enum RunningThreadType {
        immediate,
        trampoline,
        newThread,
        computation,
        io,
        mainThread
    }

    /**
     * RunningThreadType 默认为 immediate
     * RunningThreadType.mainThread 在主线程运行
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Subscribe {
        RunningThreadType scheduler() default RunningThreadType.immediate;
    }
}
