/*
 * Background loop that retries the XMPP connection for as long as the service's running flag stays
 * true. Each pass sleeps for a delay that grows with the attempt count and then calls
 * connectIfNeeded.
 */
package com.garbetix.app.xmpp;

import com.garbetix.app.util.LogUtil;

/**
 * 连接
 */
public class ReconnectionThread extends Thread {

    private XMPPService service = null;
    private int attempts;

    public ReconnectionThread(XMPPService service) {
        this.attempts = 0;
        this.service = service;
    }

    /**
     * @return delay in seconds before the next attempt, growing with the number of attempts
     */
    private int getRetryDelay() {
        // Worked values: attempts 0–7 wait 10 s, 8–13 wait 60 s, 14–20 wait 150 s, and above 20
        // wait 300 s.
        return (this.attempts > 20) ? 300 : ((this.attempts > 13) ? 150 : ((this.attempts > 7) ? 60 : 10));
    }

    @Override
    public void run() {
        while (service != null && service.running) {
            try {
                LogUtil.log("ReconnectionChat--run--");
                // Sleep before retrying
                Thread.sleep(getRetryDelay() * 1000L);
                service.connectIfNeeded();
                // The counter rises only after an uninterrupted sleep and connect call; an
                // interrupt skips both, so the next pass reuses the same delay.
                ++this.attempts;
            } catch (InterruptedException e) {
                LogUtil.logException(e);
            }
        }
    }
}
