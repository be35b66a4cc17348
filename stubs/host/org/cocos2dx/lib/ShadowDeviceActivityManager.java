/*
 * Stand-in for the device's process memory figures, which Robolectric's ActivityManager does not
 * give (getProcessMemoryInfo answers null there). A Robolectric shadow, named in
 * robolectric.properties: the app's process is this JVM, so each pid gets this process's own
 * Pss and its shared and private, dirty and clean pages (kB) from /proc/self/smaps_rollup.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws Exception {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        List<String> rollup = Files.readAllLines(Paths.get("/proc/self/smaps_rollup"));
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            for (String line : rollup) {
                String[] parts = line.split("\\s+");
                if (parts[0].equals("Pss:")) {
                    infos[i].otherPss = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("Shared_Dirty:")) {
                    infos[i].otherSharedDirty = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("Private_Dirty:")) {
                    infos[i].otherPrivateDirty = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("Shared_Clean:")) {
                    infos[i].otherSharedClean = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("Private_Clean:")) {
                    infos[i].otherPrivateClean = Integer.parseInt(parts[1]);
                }
            }
        }
        return infos;
    }
}
