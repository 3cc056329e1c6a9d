/*
 * Tests BitmapLoader against StubServer. load() calls loadImage with a listener that adds either
 * the decoded Bitmap or the ErrorInfo to a list, then blocks in HttpRequestTest.await until
 * something arrives; element 0 is the outcome. The w and h query parameters set the size of the
 * served image, as the width assertions show.
 */
package image.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import app.http.HttpRequestTest;
import app.util.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    static List<Object> load(BitmapLoader loader, String url) {
        final List<Object> results = new ArrayList<>();
        loader.loadImage(RuntimeEnvironment.getApplication(), url, null, new LoadListener() {
            public void onResult(ErrorInfo errorInfo) {
                results.add(errorInfo);
            }

            public void onBitmapLoaded(Bitmap bitmap) {
                results.add(bitmap);
            }
        }, null);
        // The listener is called off the test's flow, so the list is polled until it holds the one
        // outcome.
        HttpRequestTest.await(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void downloadsOnceToDiskThenServesFromMemory() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String url = HttpRequestTest.BASE_URL + "image.png?w=40&h=30";
        BitmapLoader loader = new BitmapLoader(context);
        Bitmap first = (Bitmap) load(loader, url).get(0);
        assertEquals(40, first.getWidth());
        // After the first load, the downloaded file exists at the path CacheFiles derives from the
        // URL.
        assertTrue(new File(CacheFiles.getCacheFilePath(context, url)).exists());

        // assertSame requires the very same Bitmap object. A second download or decode would give
        // a new object, so the second load must come from memory.
        assertSame(first, load(loader, url).get(0));
    }

    @Test
    public void eachImageIsSampledForItsOwnSize() throws Exception {
        StubServer.start();
        BitmapLoader loader = new BitmapLoader(RuntimeEnvironment.getApplication());
        // A 2000×2000 load comes first, and the 40×30 image must still come back 40 wide: the
        // sampling picked for the large image is not applied to the small one.
        load(loader, HttpRequestTest.BASE_URL + "image.png?w=2000&h=2000");
        Bitmap small = (Bitmap) load(loader, HttpRequestTest.BASE_URL + "image.png?w=40&h=30").get(0);
        assertEquals(40, small.getWidth());
    }

    @Test
    public void aMissingImageGivesAnError() throws Exception {
        StubServer.start();
        String url = HttpRequestTest.BASE_URL + "missing.png";
        Object result = load(new BitmapLoader(RuntimeEnvironment.getApplication()), url).get(0);
        // A 404 answer reaches onResult as an ErrorInfo whose text starts with the status code.
        assertTrue(result.toString().startsWith("ErrorCode:[404]"));
        // A failed download leaves no file at the cache path.
        assertTrue(!new File(CacheFiles.getCacheFilePath(RuntimeEnvironment.getApplication(), url)).exists());
    }
}
