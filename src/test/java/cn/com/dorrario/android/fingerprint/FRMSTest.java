package cn.com.dorrario.android.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.com.dorrario.android.function.FingerPrintData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import mallserver.MallServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FRMSTest {

    private final File setting = new File("target/test-classes/network.properties");

    @After
    public void dropSetting() {
        setting.delete();
    }

    @Test
    public void sameDeviceGetsSameFingerprintAndStoppedServerFails() throws Exception {
        MallServer server = MallServer.start(0);
        try (Writer out = new FileWriter(setting)) {
            out.write("url1=" + server.baseUrl() + "/frms-fingerprint-service/rest/fingerprint/getfingerprintformobile/\n");
        }
        String first = request();
        String second = request();
        assertTrue(first, first.matches("ok:[0-9a-f]{64}"));
        assertEquals(first, second);

        server.stop();
        assertEquals("failed:Network Error", request());
    }

    private static String request() throws InterruptedException {
        final String[] result = new String[1];
        FRMS.getInstance().getFingerPrint(RuntimeEnvironment.getApplication(), new BSFingerCallBack() {
            @Override
            public void onSuccess(FingerPrintData data) {
                result[0] = "ok:" + data.getFingerPrint();
            }

            @Override
            public void onFailed(String message) {
                result[0] = "failed:" + message;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }
}
