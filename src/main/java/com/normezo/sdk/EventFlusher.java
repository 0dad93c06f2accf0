package com.normezo.sdk;

import android.database.sqlite.SQLiteStatement;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The event queue: a daemon worker writes the queued records into the database in order.
 * <p/>
 * The worker runs while a session is active and, after that, until the queue is drained. Items
 * wait while there is no session id yet.
 */
final class EventFlusher implements Runnable {

    private final LinkedBlockingQueue<ReportStore> queue = new LinkedBlockingQueue<ReportStore>();

    private volatile boolean active;

    private Thread worker;

    void enqueue(final ReportStore item) {
        if (item != null) {
            queue.offer(item);
            startWorker();
        }
    }

    void setActive(final boolean active) {
        this.active = active;
        if (active) {
            startWorker();
        }
    }

    private synchronized void startWorker() {
        if (worker == null) {
            worker = new Thread(this, "NormeZoEventFlusher");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * The worker ends when the session is over and nothing it could write is left.
     */
    private synchronized boolean finished() {
        if (active || (!queue.isEmpty() && currentSessionId() != null)) {
            return false;
        }
        worker = null;
        return true;
    }

    /**
     * Read from the session state directly: getSessionId() logs when there is none, which would
     * queue one more record.
     */
    private static String currentSessionId() {
        final SessionState state = SdkContextHolder.getInstance().getSessionState();
        return state == null ? null : state.getSessionId();
    }

    @Override
    public void run() {
        try {
            while (true) {
                final String sessionId = currentSessionId();
                final ReportStore item = sessionId == null ? null
                        : queue.poll(500, TimeUnit.MILLISECONDS);
                if (item != null) {
                    write(item, sessionId);
                } else if (finished()) {
                    return;
                } else if (sessionId == null) {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException e) {
            synchronized (this) {
                worker = null;
            }
        }
    }

    private static String statementFor(final byte mode) {
        switch (mode) {
            case 1:
                return SqlStatements.insertTr2;
            case 2:
                return SqlStatements.insertTr8;
            case 5:
                return SqlStatements.insertTr10;
            case 7:
                return SqlStatements.insertTr13;
            case 8:
                return SqlStatements.insertTr5;
            case 9:
                return SqlStatements.updateTr5DByI;
            case 10:
                return SqlStatements.insertTr15;
            case 11:
            case 12:
                return SqlStatements.insertTr19;
            default:
                return null;
        }
    }

    private static void write(final ReportStore item, final String sessionId) {
        SQLiteStatement statement = null;
        try {
            item.assignSessionId(sessionId);
            if (!item.isEnabled()) {
                return;
            }
            item.close();

            final String sql = statementFor(item.getMode());
            if (sql == null) {
                return;
            }
            statement = NormeZoDatabase.getInstance().getDatabase().compileStatement(sql);
            if (item.bindStatement(statement)) {
                if (item.isUpdate()) {
                    NormeZoDatabase.getInstance().runStatement(statement);
                } else {
                    NormeZoDatabase.getInstance().insertStatement(statement);
                }
            }
        } catch (Throwable t) {
            // a failed error record is not logged again, so it can not queue itself forever
            if (!(item instanceof ExceptionRecord)) {
                NormeZoLogger.innerErrorLog(t);
            }
        } finally {
            if (statement != null) {
                NormeZoDatabase.getInstance().closeStatement(statement);
            }
        }
    }
}
