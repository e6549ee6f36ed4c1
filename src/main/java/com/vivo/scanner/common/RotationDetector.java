/*
 * Turns accelerometer and gyroscope events into three outputs: a per-event motion flag for the
 * motion listener, an idle callback, and a screen orientation snapped to 0, 90, 180 or 270
 * degrees. start registers both sensors once and stop unregisters them; while stopped,
 * handleMotion passes nothing on. Each event sets the flag from acceleration near gravity or from
 * small rotation, and that flag drives the idle timer. Accelerometer events also feed a low-pass
 * filter whose roll must sit near one snap angle for 21 consecutive accepted events before the
 * orientation listener is called.
 */
package com.vivo.scanner.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class RotationDetector implements SensorEventListener {

    public interface MotionListener {
        void onMotionChanged(boolean isMoving);
    }

    public interface OrientationListener {
        void onOrientationChanged(int degrees);
    }

    public interface IdleCallback {
        void onIdle();
    }

    private boolean registered = false;
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor gyroscope;
    private MotionListener motionListener;
    private OrientationListener orientationListener;
    private IdleCallback idleCallback;
    /**
     * How long, in ms, a run of true flags must last before onIdle fires. It is set by
     * setIdleCallback, or by setIdleTimeout but only while registered.
     */
    private long idleTimeoutMs = -1;
    /**
     * Uptime in ms at which the current run of true flags began, or -1 when no run is under way.
     */
    private long stillStartTime = -1;

    public RotationDetector(Context context) {
        this.context = context;
    }

    private void initSensors() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void start() {
        if (!registered) {
            // Sensors are looked up afresh on each start; the registered guard turns repeated
            // start calls into no-ops.
            initSensors();
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
            registered = true;
            // Clearing the timer stops a still period from before start counting toward onIdle.
            stillStartTime = -1;
        }
    }

    public void stop() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
            stillStartTime = -1;
        }
    }

    public void resetStillTimer() {
        stillStartTime = -1;
    }

    private long lastGyroTimestamp;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Stays false for the first gyroscope event, which has no earlier timestamp, so that event
        // resets the idle timer.
        boolean result = false;

        if (event.sensor == accelerometer) {
            // Raw acceleration magnitude in m/s². The 9.0 to 10.3 window around gravity (about
            // 9.81) counts as the device not being pushed.
            double magnitude = computeMagnitude(event.values[0], event.values[1], event.values[2]);
            processAccelerometer(event);
            result = isNearGravity(magnitude);
        } else if (event.sensor == gyroscope) {
            if (lastGyroTimestamp != 0) {
                // Timestamps are in nanoseconds, so dT is in seconds. Angular rate in rad/s times
                // dT gives the angle turned about each axis during the interval.
                float dT = (event.timestamp - lastGyroTimestamp) * 1e-9f;

                float[] deltaRotation = new float[3];
                deltaRotation[0] = event.values[0] * dT;
                deltaRotation[1] = event.values[1] * dT;
                deltaRotation[2] = event.values[2] * dT;

                double magnitude = computeMagnitude(deltaRotation[0], deltaRotation[1], deltaRotation[2]);
                // This is the angle in radians times 1000, so the under-15 test passes when the
                // interval's rotation is below 0.015 rad.
                double magnitudeInDegrees = magnitude * 1000.0;
                result = isLowAcceleration(magnitudeInDegrees);
            }
            lastGyroTimestamp = event.timestamp;
        }

        handleMotion(result);
    }

    private double computeMagnitude(float x, float y, float z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    private long lastAccelTimestamp = 0;
    private float filteredX = 0f;
    private float filteredY = 0f;
    private float filteredZ = 0f;
    private int stableCount = 0;
    private int candidateOrientation = 0;

    private void processAccelerometer(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        long currTime = event.timestamp;

        // Interval in milliseconds. It is meaningless on the first event, which instead seeds the
        // filter and returns.
        float dt = (currTime - lastAccelTimestamp) * 1e-6f;

        if (lastAccelTimestamp == 0) {
            filteredX = x;
            filteredY = y;
            filteredZ = z;
            lastAccelTimestamp = currTime;
            return;
        }

        // low-pass filter with a 200 ms time constant
        float lowPassAlpha = dt / (200.0f + dt);
        float dynamicLowPassAlpha = lowPassAlpha;
        // With events 60 ms apart, alpha is 60/260, about 0.23, so each sample moves the filtered
        // vector roughly a quarter of the way toward the raw one.
        float newFilteredX = dynamicLowPassAlpha * (x - filteredX) + filteredX;
        float newFilteredY = dynamicLowPassAlpha * (y - filteredY) + filteredY;
        float newFilteredZ = dynamicLowPassAlpha * (z - filteredZ) + filteredZ;

        // 计算 pitch 角
        float norm = (float) Math.sqrt(newFilteredX * newFilteredX +newFilteredY * newFilteredY +newFilteredZ * newFilteredZ);

        // asin(z/norm) is the tilt of gravity out of the screen plane: 0 when upright, 90 when
        // lying face up.
        double pitchRad = Math.asin(newFilteredZ / norm);
        int pitchDegree = (int) Math.round(pitchRad * (180f / (float) Math.PI));

        // A total force outside 5.8 to 13.8 m/s² rejects the sample. Returning here also skips the
        // filter update, so the stored values and timestamp stay from the last accepted event and
        // the next dt is longer.
        if (norm > 13.8 || norm < 5.8) {
            stableCount = 0;
            return;
        }

        // Rejects tilts of 40 degrees or more face down, and pitches above 80, near lying face up,
        // where little of gravity falls on x and y.
        if (pitchDegree <= -40 || Math.abs(pitchDegree) > 80) {
            stableCount = 0;
            return;
        }

        double rollRad = Math.atan2(-newFilteredX, newFilteredY);
        int rawDegrees = (int) Math.round(-rollRad * (180f / (float) Math.PI));

        if (rawDegrees < 0) rawDegrees += 360;

        // Rounds to the nearest multiple of 90. Raw 130 gives 175/90 = 1, so 90; raw 350 gives
        // 395/90 = 4, so 360, which wraps to 0.
        int snappedOrientation = ((rawDegrees + 45) / 90 * 90) % 360;

        // 判断当前值是否接近目标档位（允许一定偏差）
        int offset = Math.abs(snappedOrientation - rawDegrees);
        // The min handles wrap-around. Raw 350 against 0 gives an offset of 350, but min(350, 10)
        // = 10, inside the 25-degree tolerance.
        if (Math.min(offset, 360 - offset) < 25) {

            // A different snapped value resets the streak rather than starting a new one, so the
            // next accepted event begins a fresh candidate.
            if (stableCount == 0) {
                candidateOrientation = snappedOrientation;
                stableCount++;
            } else if (candidateOrientation == snappedOrientation) {
                stableCount++;
            } else {
                stableCount = 0;
            }
        } else {
            // 偏差太大，直接重置稳定计数
            stableCount = 0;
        }

        // 稳定一段时间才真正输出方向
        if (stableCount > 20) {
            // More than 20 means 21 consecutive accepted events. Afterwards the filter is cleared
            // and reseeded, so an unchanged orientation is reported again after another full
            // streak.
            candidateOrientation = snappedOrientation;
            stableCount = 0;
            notifyOrientation(snappedOrientation);
            filteredX = 0f;
            filteredY = 0f;
            filteredZ = 0f;
            lastAccelTimestamp = 0;
            stableCount = 0;
            candidateOrientation = 0;
        } else {
            // 更新滤波状态
            filteredX = newFilteredX;
            filteredY = newFilteredY;
            filteredZ = newFilteredZ;
            lastAccelTimestamp = currTime;
        }
    }

    public void setMotionListener(MotionListener listener) {
        this.motionListener = listener;
    }

    public void setOrientationListener(OrientationListener listener) {
        this.orientationListener = listener;
    }

    public void setIdleCallback(IdleCallback callback, long timeoutMs) {
        this.idleCallback = callback;
        this.idleTimeoutMs = timeoutMs;
    }

    public void setIdleTimeout(long timeoutMs) {
        // Ignored while stopped, unlike setIdleCallback, which always stores the timeout.
        if (registered) this.idleTimeoutMs = timeoutMs;
    }

    private void handleMotion(boolean isMoving) {
        // Events after stop reach no listener and leave the idle timer untouched.
        if (!registered) return;
        if (motionListener != null) motionListener.onMotionChanged(isMoving);

        if (isMoving) {
            // onIdle fires on the first true flag after a run longer than idleTimeoutMs. Clearing
            // the start then lets the next lines begin a new run at this same event, and any false
            // flag ends the run.
            if (stillStartTime != -1 && idleCallback != null &&
                    SystemClock.uptimeMillis() - stillStartTime > idleTimeoutMs) {
                idleCallback.onIdle();
                stillStartTime = -1;
            }
            if (stillStartTime == -1) {
                stillStartTime = SystemClock.uptimeMillis();
            }
        } else {
            stillStartTime = -1;
        }
    }

    private void notifyOrientation(int degrees) {
        if (orientationListener != null) {
            orientationListener.onOrientationChanged(degrees);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private boolean isNearGravity(double magnitude) {
        // Window around standard gravity (about 9.81 m/s²). Values at or beyond either bound give
        // false.
        return (9.0f < magnitude && magnitude < 10.3f);
    }

    private boolean isLowAcceleration(double magnitudeInDegrees) {
        return (magnitudeInDegrees < 15.f);
    }
}
