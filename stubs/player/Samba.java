// Stand-in player's SMB share for music transfer: starts Debian's smbd (4.17) serving the shares
// HDD and ExternalHDD (the names CommonSamba uses), guest-writable, on 127.0.0.1:445 (needs
// root), with its config, pid, lock, state, cache and private dirs in a temp folder. The shares
// report their disk's size and free space, or those set by disk().
package player;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Call start() before use: it writes smb.conf with per-share guest access, launches smbd in the
 * foreground and polls port 445 for up to ten seconds, stopping it on failure. disk() writes the
 * file that dfree.sh reads before falling back to df. stop() kills smbd and waits for it to exit.
 */
public class Samba {
    public final File dir;
    public final File hdd;
    public final File externalHdd;
    private Process process;

    public Samba() throws IOException {
        dir = Files.createTempDirectory("player-smb").toFile();
        hdd = new File(dir, "HDD");
        externalHdd = new File(dir, "ExternalHDD");
    }

    public void start() throws Exception {
        StringBuilder conf = new StringBuilder("[global]\nserver min protocol = NT1\nntlm auth = ntlmv1-permitted\n"
            + "map to guest = Bad User\ninterfaces = 127.0.0.1\nbind interfaces only = yes\ndisable netbios = yes\n"
            + "smb ports = 445\nload printers = no\nprintcap name = /dev/null\nlog file = " + new File(dir, "log.smbd")
            + "\n");
        for (String d : new String[] {"pid directory", "lock directory", "state directory", "cache directory",
            "private dir", "ncalrpc dir"}) {
            File f = new File(dir, d.split(" ")[0]);
            f.mkdirs();
            conf.append(d).append(" = ").append(f).append('\n');
        }
        File dfree = new File(dir, "dfree.sh");
        Files.write(dfree.toPath(), ("#!/bin/sh\ncat " + new File(dir, "dfree") + " 2>/dev/null || df -k --output=size,avail"
            + " \"$1\" | tail -1\n").getBytes());
        dfree.setExecutable(true, false);
        conf.append("dfree command = ").append(dfree).append('\n');
        dir.setReadable(true, false);
        dir.setExecutable(true, false);
        for (File share : new File[] {hdd, externalHdd}) {
            share.mkdirs();
            share.setReadable(true, false);
            share.setWritable(true, false);
            share.setExecutable(true, false);
            conf.append('[').append(share.getName()).append("]\npath = ").append(share)
                .append("\nread only = no\nguest ok = yes\n");
        }
        File file = new File(dir, "smb.conf");
        FileWriter w = new FileWriter(file);
        w.write(conf.toString());
        w.close();
        process = new ProcessBuilder("smbd", "--foreground", "-s", file.getPath())
            .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", 445).close();
                return;
            } catch (IOException e) {
                if (!process.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        }
        stop();
        throw new IOException("smbd is not listening on 127.0.0.1:445, see " + dir);
    }

    /** The size and free space (bytes) the shares report from now on; until set, their disk's own. */
    public void disk(long size, long free) throws IOException {
        Files.write(new File(dir, "dfree").toPath(), (size / 1024 + " " + free / 1024 + "\n").getBytes());
    }

    public void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }
}
