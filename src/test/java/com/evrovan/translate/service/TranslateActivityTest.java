/*
 * Binds the activity to a translate service that was started by hand, and checks that a
 * translation made through the activity returns null and shows the expected toast. It then writes
 * two dictionary files for the first model, updates the models through the AIDL binder, and
 * translates directly with the service.
 */
package com.evrovan.translate.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    @Test
    public void offlineTranslationEndsAtTheCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system starts the declared service when it is bound
        TranslateService service = Robolectric.setupService(TranslateService.class);
        // Registers the service's binder so that a bindService call for this component connects to
        // it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TranslateService.class), service.onBind(new Intent()));
        // setup() runs create, start and resume on the activity.
        ActivityController<TranslateActivity> controller = Robolectric.buildActivity(TranslateActivity.class).setup();
        TranslateActivity activity = controller.get();
        TextView label = new TextView(activity);
        activity.setSwitchLangView(label);
        // Idling the main looper delivers the pending service connection before the activity is
        // used.
        shadowOf(Looper.getMainLooper()).idle();

        activity.switchLanguageType(0);
        assertEquals("EN2CH", label.getText().toString());
        // Returns null instead of a translation; the toast checked next is what the user sees.
        assertNull(activity.translate(new String[]{"hello world"}));
        assertEquals("证书过期", ShadowToast.getTextOfLatestToast());
        // Stops the activity before the service is used directly.
        controller.stop();

        // behind the check: the dictionaries of the direction's model
        List<TranslateModel> models = ModelCreator.loadEModel(app);
        List<String> en2zh = models.get(0).getPaths();
        // The first path holds source entries, one per line, and the second holds the target lines
        // in the same order.
        Files.write(new File(en2zh.get(0)).toPath(), "hello\ngood morning\nworld".getBytes("UTF-8"));
        Files.write(new File(en2zh.get(1)).toPath(), "你好\n早上好\n世界".getBytes("UTF-8"));
        // Wraps the service's binder so that the model update goes through the AIDL interface.
        ITranslateAIDL binder = ITranslateAIDL.Stub.asInterface(service.onBind(new Intent()));
        // updateModel returns false for this list because models whose files are missing are left
        // out.
        assertFalse("models without files are left out", binder.updateModel(models));
        // The first expected result joins the first and third target lines with no space, and the
        // capital H in the input still matches the lowercase entry.
        assertArrayEquals(new String[]{"你好世界", "早上好"}, service.translateWithModel(0, new String[]{"Hello world", "good morning"}));
    }
}
