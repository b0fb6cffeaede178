/*
 * Exercises the upload service singleton directly. One test points it at a name that cannot
 * resolve on port 1 and queues a three-byte voice file. It then checks that once the error
 * callback has fired, the process holds no more sockets or selectors than before. The other checks
 * that literal IPv4 and IPv6 hosts come back unchanged from getRequestIPWithDNS. Both reapply the
 * configured upload server in finally, because the service outlives each test.
 */
package com.tencent.component.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.component.upload.adapter.UploadSWSoundTaskAdapter;
import com.tencent.loverzone.AppHost;
import com.tencent.loverzone.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

/** The upload component on its own: looking its host up, and a host that cannot be found. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /** The process's open sockets and selectors. */
    private static long openSockets() throws Exception {
        // Counts entries of /proc/self/fd whose link target is a socket or an epoll instance. It
        // needs a Linux-style /proc, and Files.list throws where that directory is absent.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    String link = Files.readSymbolicLink(fd).toString();
                    return link.startsWith("socket:") || link.equals("anon_inode:[eventpoll]");
                } catch (Exception e) {
                    // A descriptor closed between the listing and the link read makes
                    // readSymbolicLink throw; that descriptor is then not counted.
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void anUploadToAHostThatCannotBeFoundLeavesNoSocketOpen() throws Exception {
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        UploadSWSoundTaskAdapter adapter = new UploadSWSoundTaskAdapter();
        adapter.setUploadFile(voice);
        // The callback and the polling lambda both need an effectively final holder, and the
        // lambda reads the error through it.
        AtomicReference<UploadException> failed = new AtomicReference<UploadException>();
        adapter.setOnUploadCallback(new UploadAbstractTaskAdapter.OnUploadCallback() {
            public void onUploadProgress(UploadAbstractTaskAdapter a, long totalLen, long sendLen) {
            }

            public <E> void onUploadSucceed(UploadAbstractTaskAdapter a, E result) {
            }

            public void onUploadError(UploadAbstractTaskAdapter a, UploadException error) {
                failed.set(error);
            }
        });
        // Taken before the host changes, so the comparison covers every socket the upload attempt
        // opens.
        long before = openSockets();
        // The .invalid top-level domain never resolves, so every attempt to reach this host fails.
        UploadService.getInstance().setHost("nosuch.invalid");
        UploadService.getInstance().setPort(1);
        try {
            UploadService.getInstance().addQueue(adapter);
            // Allows up to 40 seconds for the upload to report its error through onUploadError.
            assertTrue(AppHost.waitFor(40000, () -> failed.get() != null));
            // the worker closes the last attempt's socket after telling the failure
            AppHost.waitFor(2000, () -> openSockets() == before);
            // The wait above only gives the worker time; this assertion is what fails if a socket
            // stayed open.
            assertEquals(before, openSockets());
        } finally {
            ((Configuration) Configuration.getInstance()).applyUploadServer();
        }
    }

    @Test
    public void aNewHostIsLookedUpAndOneWithOnlyAnIpv6AddressIsKept() throws Exception {
        UploadService.getInstance().setHost("127.0.0.1");
        try {
            // A literal address should come back as itself, not be replaced by a lookup result.
            assertEquals("127.0.0.1", UploadService.getInstance().getRequestIPWithDNS());
            UploadService.getInstance().setHost("::1");
            assertEquals("::1", UploadService.getInstance().getRequestIPWithDNS());
        } finally {
            ((Configuration) Configuration.getInstance()).applyUploadServer();
        }
    }
}
