package com.tallavex.mdgfinal.common.logger;

/**
 * Basic interface for things that can receive messages and pass them on.
 */
public interface LogNode {
    /**
     * Receives one log message with its priority, tag and optional throwable.
     */
    public void println(int priority, String tag, String msg, Throwable tr);
}
