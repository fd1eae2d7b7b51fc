package com.obvaza.dada.volley;

/**
 * Holds the single request queue. The first call builds and starts it.
 */
public class Volley {

    private static final int NETWORK_THREAD_COUNT = 4;

    private static RequestQueue sQueue;

    public static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = new RequestQueue();
            sQueue.start(NETWORK_THREAD_COUNT);
        }
        return sQueue;
    }
}
