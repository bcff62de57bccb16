package com.microsoft.appcenter.crashes;

import utils.ProcessTerminator;

class a_2 implements Thread.UncaughtExceptionHandler {

    /**
     * Proxy the Android default exception handler.
     */
    private Thread.UncaughtExceptionHandler b;

    private boolean a = false;

    /**
     * Register the exception handler.
     */
    void a() {
        // A second call while this is already the default handler keeps the handler saved by the
        // first call, so it never saves itself as the previous handler.
        if(Thread.getDefaultUncaughtExceptionHandler() == this) return;
        if(!a) b = Thread.getDefaultUncaughtExceptionHandler();
        else b = null;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Restore the previous default uncaught exception handler.
     */
    void b() {
        Thread.setDefaultUncaughtExceptionHandler(b);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The crash is recorded before forwarding, because the default handler usually ends the
        // process.
        Crashes.getInstance().Y(t, e);

        /* Forward to the previous/default exception handler. */
        if (this.b != null) {
            // Passing on to the saved handler keeps the platform's normal crash behaviour.
            this.b.uncaughtException(t, e);
        } else {
            /* No previous handler: terminate the process. */
            ProcessTerminator.terminate(10);
        }
    }
}
