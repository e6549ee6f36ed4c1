package com.vivo.aisdk.router;

/** A frame handed out by AISdkManager: the calls of one SDK area, with its own request queue. */
public interface IFrame {
    void clearTasks();
}
