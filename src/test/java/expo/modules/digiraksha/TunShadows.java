/*
 * Robolectric shadows that let the VPN code run its tun path in a JVM test. establish() hands out
 * one end of a pipe pair made by open(), and protect() always succeeds. Os.poll and Os.read on
 * that descriptor are redirected to the read end of the other pipe. The static fields are the
 * state the code under test shares with the test, so open() must run, through establish(), before
 * the test touches toTun or fromTun. Each open() replaces the earlier pipes, and setting tunUp to
 * false makes establish() answer null.
 */
package expo.modules.digiraksha;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The tun device is not there under Robolectric: these shadows stand in for it with two pipes, one
 * a direction. The proxy writes to the tun's descriptor into one pipe, which the test reads
 * ({@link #fromTun}); Os.poll and Os.read on that descriptor read the other pipe, which the test
 * writes ({@link #toTun}).
 */
public final class TunShadows {
  public static volatile boolean tunUp = true;
  public static volatile ParcelFileDescriptor toTun;
  public static volatile ParcelFileDescriptor fromTun;
  // Both ends are held as the ParcelFileDescriptors that own them: a dropped one closes its
  // descriptor when it is collected.
  private static volatile ParcelFileDescriptor tun;
  private static volatile ParcelFileDescriptor tunInput;

  /** Opens a new tun and answers the descriptor that the proxy gets. */
  public static ParcelFileDescriptor open() throws IOException {
    // in[1] is the write end the test feeds and in[0] the end read in the tun's place; out[1] is
    // the tun itself, and out[0] is what the test reads.
    ParcelFileDescriptor[] in = ParcelFileDescriptor.createPipe();
    ParcelFileDescriptor[] out = ParcelFileDescriptor.createPipe();
    toTun = in[1];
    fromTun = out[0];
    tunInput = in[0];
    tun = out[1];
    return tun;
  }

  private static FileDescriptor source(FileDescriptor fd) {
    // Only the tun's own descriptor is swapped for the input pipe's read end; every other
    // descriptor passes through, and before the first open() nothing is swapped.
    return tun != null && fd == tun.getFileDescriptor() ? tunInput.getFileDescriptor() : fd;
  }

  @Implements(VpnService.Builder.class)
  public static class Builder {
    @RealObject VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
      return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
      return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
      return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
      return tunUp ? open() : null;
    }
  }

  @Implements(VpnService.class)
  public static class Service extends ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
      return true;
    }
  }

  @Implements(Os.class)
  public static class TunOs {
    @Implementation
    protected static int poll(StructPollfd[] fds, int timeoutMs) throws Exception {
      // Checks available() on every descriptor every 5 ms until one has data or the timeout
      // passes. A timeout of 0 or less still checks once, and only POLLIN is ever reported.
      long deadline = System.currentTimeMillis() + timeoutMs;
      do {
        int ready = 0;
        for (StructPollfd pfd : fds) {
          pfd.revents = (short) (new FileInputStream(source(pfd.fd)).available() > 0 ? OsConstants.POLLIN : 0);
          if (pfd.revents != 0) ready++;
        }
        if (ready > 0) return ready;
        Thread.sleep(5);
      } while (System.currentTimeMillis() < deadline);
      return 0;
    }

    @Implementation
    protected static int read(FileDescriptor fd, byte[] bytes, int offset, int count) throws IOException {
      // Reads the input pipe in the tun's place, so the call waits until the test writes to toTun.
      return new FileInputStream(source(fd)).read(bytes, offset, count);
    }
  }
}
