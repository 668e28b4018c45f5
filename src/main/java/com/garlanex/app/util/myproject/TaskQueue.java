/*
 * Keeps one Tasks record per owner in a shared map, guarded by the singleton's own monitor.
 * addTask and resumeAllTask change the map under the lock but call startLoadImage only after
 * leaving it, and destroyAllTask calls stop the same way. Finished or cancelled downloads leave
 * through removeTask, while destroyAllTask drops the owner's whole record.
 */
package com.garlanex.app.util.myproject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Image downloads grouped by the screen that started them: downloads of a paused screen wait
 * until it resumes, and a destroyed screen's downloads are stopped.
 */
public class TaskQueue {

    public static final TaskQueue TASK_QUEUE = new TaskQueue();

    private final Map<Object, Tasks> mOwners = new HashMap<>();

    /**
     * running holds the started downloads. waiting maps each held-back downloader to the task it
     * will start with.
     */
    private static class Tasks {
        boolean paused;
        final List<IAccessNetwork> running = new ArrayList<>();
        final Map<IAccessNetwork, NetworkPhotoTask> waiting = new HashMap<>();
    }

    private TaskQueue() {
    }

    public synchronized void onCreate(Object owner) {
        if (!mOwners.containsKey(owner)) {
            mOwners.put(owner, new Tasks());
        }
    }

    /**
     * Starts the download now, or when the owner resumes if it is paused.
     */
    public void addTask(Object owner, IAccessNetwork network, NetworkPhotoTask task) {
        synchronized (this) {
            Tasks tasks = mOwners.get(owner);
            // An owner that never called onCreate gets its record here, unpaused.
            if (tasks == null) {
                tasks = new Tasks();
                mOwners.put(owner, tasks);
            }
            if (tasks.paused) {
                tasks.waiting.put(network, task);
                return;
            }
            tasks.running.add(network);
        }
        network.startLoadImage(task);
    }

    public synchronized void removeTask(Object owner, IAccessNetwork network) {
        Tasks tasks = mOwners.get(owner);
        if (tasks != null) {
            tasks.running.remove(network);
            tasks.waiting.remove(network);
        }
    }

    public synchronized void pauseAllTask(Object owner) {
        Tasks tasks = mOwners.get(owner);
        if (tasks != null) {
            tasks.paused = true;
        }
    }

    public void resumeAllTask(Object owner) {
        Map<IAccessNetwork, NetworkPhotoTask> start;
        synchronized (this) {
            Tasks tasks = mOwners.get(owner);
            if (tasks == null) {
                return;
            }
            tasks.paused = false;
            // Copying and clearing under the lock means a second resume finds nothing left, so no
            // download is started twice.
            start = new HashMap<>(tasks.waiting);
            tasks.waiting.clear();
            tasks.running.addAll(start.keySet());
        }
        for (Map.Entry<IAccessNetwork, NetworkPhotoTask> entry : start.entrySet()) {
            entry.getKey().startLoadImage(entry.getValue());
        }
    }

    public void destroyAllTask(Object owner) {
        Tasks tasks;
        synchronized (this) {
            // Waiting downloads are dropped without a stop call. A later addTask for this owner
            // starts a fresh, unpaused record.
            tasks = mOwners.remove(owner);
        }
        if (tasks != null) {
            for (IAccessNetwork network : tasks.running) {
                network.stop();
            }
        }
    }
}
