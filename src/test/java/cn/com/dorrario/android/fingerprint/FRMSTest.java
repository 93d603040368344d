/*
 * Runs the FRMS fingerprint request against a local MallServer. First the request must succeed
 * with a non-empty fingerprint; then, with the server stopped, it must fail with "Network Error".
 * The network.properties file written into test-classes carries the request URL and is removed
 * after each test.
 */
package cn.com.dorrario.android.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.com.dorrario.android.function.FingerPrintData;

import com.lorbefen.mall.MallTestApplication;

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
    public void theDeviceGetsAFingerprintAndAStoppedServerFails() throws Exception {
        // Port 0 lets the server take any free port, which baseUrl() then reports.
        MallServer server = MallServer.start(0);
        try (Writer out = new FileWriter(setting)) {
            out.write("url1=" + server.baseUrl() + "/frms-fingerprint-service/rest/fingerprint/getfingerprintformobile/\n");
        }
        String first = request();
        assertTrue(first, first.matches("ok:.+"));

        server.stop();
        // The same setting now points at a closed port.
        assertEquals("failed:Network Error", request());
    }

    private static String request() {
        // A one-element array lets the anonymous callback hand its result back; waitFor returns
        // once either callback has filled it.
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
        MallTestApplication.waitFor(() -> result[0] != null);
        return result[0];
    }
}
