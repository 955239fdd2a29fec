/*
 * Gives the app three executors that share two threads: one posts work to the main looper, one
 * runs network work on a scheduled pool of THREAD_COUNT threads, and one runs disk work on a
 * single-thread scheduled pool, so disk tasks run one at a time in the order they were queued.
 * Both pool executors post time-limit outcomes back to the main thread, and the disk executor uses
 * one extra HandlerThread to wait on time-limited tasks and step chains without blocking the
 * caller. Any call made after release() builds a fresh pool, so release() drops pending work but
 * the object can still be used.
 */
package com.jalnenor.weather.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.jalnenor.weather.network.util.log.TLog;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ApplicationExecutors {
    private final Handler mMainThreadHandler;
    /**
     * Handler on a dedicated background looper. Time-limited disk tasks and disk chains wait here,
     * and both pool services clear its queue on release.
     */
    private final Handler mThreadHandler;
    private final NetworkIOExecutorService networkIOExecutorService;
    private final ApplicationMainThreadExecutor mMainThreadExecutorService;
    private final DiskIOExecutorService diskIOExecutorService;
    /**
     * Core size of the network pool only; the disk pool always has a single thread.
     */
    private static final int THREAD_COUNT = 20;
    private static final String TAG = "ApplicationExecutors";

    public ApplicationExecutors() {
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive. release() only clears its queue and never quits it.
        HandlerThread handlerThread = new HandlerThread("application-executors-handler-thread");
        handlerThread.start();
        mThreadHandler = new Handler(handlerThread.getLooper());
        mMainThreadExecutorService = new ApplicationMainThreadExecutor(mMainThreadHandler);
        diskIOExecutorService = new DiskIOExecutorService(mMainThreadHandler, mThreadHandler);
        networkIOExecutorService = new NetworkIOExecutorService(mMainThreadHandler, mThreadHandler);
    }

    public ScheduledExecutor diskIO() {
        return diskIOExecutorService;
    }

    public ApplicationExecutor networkIO() {
        return networkIOExecutorService;
    }

    public ApplicationMainExecutor mainThread() {
        return mMainThreadExecutorService;
    }

    /**
     * The pools shut down first. Removing the main-thread callbacks afterwards also drops success
     * or time-out notifications that were posted but not yet delivered.
     */
    public void release() {
        TLog.i(TAG, "ApplicationExecutors release");
        diskIOExecutorService.release();
        networkIOExecutorService.release();
        mMainThreadExecutorService.release();
    }

    public interface ApplicationMainExecutor extends Executor {

        /**
         * 延时任务
         *
         * @param delay    延时时间 毫秒
         * @param runnable runnable
         */
        void delayedExecute(long delay, Runnable runnable);

        void release();
    }

    private static class ApplicationMainThreadExecutor implements ApplicationMainExecutor {
        Handler mainThreadHandler;

        public ApplicationMainThreadExecutor(Handler mainThreadHandler) {
            this.mainThreadHandler = mainThreadHandler;
        }

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }

        @Override
        public void delayedExecute(long delay, Runnable runnable) {
            // The delay is in milliseconds, measured from the time of this call.
            mainThreadHandler.postDelayed(runnable, delay);
        }

        @Override
        public void release() {
            TLog.i(TAG, "mMainThreadExecutorService release");
            // A null token removes every runnable and message posted through this Handler, but not
            // those posted through other Handlers on the main looper.
            mainThreadHandler.removeCallbacksAndMessages(null);
        }
    }


    public interface ApplicationExecutor extends ApplicationMainExecutor {
        /**
         * 限时任务
         *
         * @param delay    限时时间； 毫秒
         * @param runnable 任务
         */
        void limiteExecute(long delay, Runnable runnable, ApplicationExecutorResult executorResult);

        /**
         * 周期性任务 固定时间间隔执行
         *
         * @param intervalTime 毫秒
         * @param runnable     任务
         */
        void fixedRateScheduleExecute(long intervalTime, Runnable runnable);


        /**
         * 周期性任务 在上一次执行完毕之后intervalTime毫秒执行下一次
         *
         * @param intervalTime 毫秒
         * @param runnable     任务
         */
        void fixedDelayScheduleExecute(long intervalTime, Runnable runnable);

    }

    public interface ScheduledExecutor<T> extends ApplicationExecutor {

        void scheduledExcute(ScheduleCallable<T>... scheduleCallables);
    }

    /**
     * One step of a chain: call() passes the value stored by setObject to scheduleExecute, so a
     * step that was never given a value receives null.
     */
    public abstract static class ScheduleCallable<V> implements Callable {
        private V object;

        @Override
        public V call() throws Exception {
            return scheduleExecute(object);
        }

        public abstract V scheduleExecute(V object);

        public V getObject() {
            return object;
        }

        public void setObject(V object) {
            this.object = object;
        }
    }


    /**
     * limiteExecute invokes one of these on the main thread, exactly once per call.
     */
    public interface ApplicationExecutorResult {
        void executeSuccessFinished();

        void executeTimeOutFinished();
    }

    private static class NetworkIOExecutorService implements ApplicationExecutor {
        private ScheduledExecutorService scheduledExecutorService;
        private final Handler mainHandler;
        private final Handler threadHandler;

        public NetworkIOExecutorService(Handler mainHandler, Handler threadHandler) {
            this.mainHandler = mainHandler;
            this.threadHandler = threadHandler;
            this.scheduledExecutorService = Executors.newScheduledThreadPool(THREAD_COUNT);
        }

        @Override
        public void execute(Runnable runnable) {
            checkExecutorServiceShutDown();
            scheduledExecutorService.execute(runnable);
        }

        @Override
        public void limiteExecute(long delay, Runnable runnable, ApplicationExecutorResult executorResult) {
            checkExecutorServiceShutDown();
            // The wrapper holds one pool thread for the whole wait, and the time limit starts when
            // the wrapper runs, not when limiteExecute is called.
            scheduledExecutorService.execute(() -> {
                // The FutureTask returns executorResult as its value. get() is used only to wait
                // for completion, and the value is ignored.
                FutureTask futureTask = new FutureTask<>(runnable, executorResult);
                boolean timeOut = false;
                try {
                    scheduledExecutorService.execute(futureTask);
                    futureTask.get(delay, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // Every exception counts as a time-out: a TimeoutException, an
                    // ExecutionException from a throwing runnable, or an interrupt. Example: with
                    // delay 500 and a runnable that needs 800 ms, get throws at 500 ms,
                    // cancel(true) interrupts the runnable, and executeTimeOutFinished is posted.
                    timeOut = true;
                    e.printStackTrace();
                    futureTask.cancel(true);
                }
                if (timeOut) {
                    mainHandler.post(() -> executorResult.executeTimeOutFinished());
                } else {
                    mainHandler.post(() -> executorResult.executeSuccessFinished());
                }
            });

        }

        @Override
        public void fixedRateScheduleExecute(long intervalTime, Runnable runnable) {
            checkExecutorServiceShutDown();
            // The initial delay is 0, so the first run starts at once. Runs never overlap, and a
            // run that takes longer than the interval pushes the next one back. The returned
            // future is dropped, so only a shutdown or an exception thrown by the runnable stops
            // the task.
            scheduledExecutorService.scheduleAtFixedRate(runnable, 0, intervalTime, TimeUnit.MILLISECONDS);
        }

        @Override
        public void fixedDelayScheduleExecute(long intervalTime, Runnable runnable) {
            checkExecutorServiceShutDown();
            // The next run starts intervalTime ms after the previous run ends.
            scheduledExecutorService.scheduleWithFixedDelay(runnable, 0, intervalTime, TimeUnit.MILLISECONDS);
        }

        @Override
        public void delayedExecute(long delay, Runnable runnable) {
            checkExecutorServiceShutDown();
            scheduledExecutorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        }

        @Override
        public void release() {
            // This interrupts running tasks and discards queued ones, including periodic tasks.
            scheduledExecutorService.shutdownNow();
            TLog.i(TAG, "networkIOExecutorService shutdownNow");
            threadHandler.removeCallbacksAndMessages(null);
        }

        /**
         * Synchronized, so two threads that both find the pool shut down create only one
         * replacement.
         */
        private synchronized void checkExecutorServiceShutDown() {
            if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
                TLog.w(TAG, "execute warn, service is shutdown");
                scheduledExecutorService = Executors.newScheduledThreadPool(THREAD_COUNT);
            }
        }
    }

    private static class DiskIOExecutorService implements ScheduledExecutor {
        private ScheduledExecutorService scheduledExecutorService;
        private final Handler mainHandler;
        private final Handler threadHandler;

        public DiskIOExecutorService(Handler mainHandler, Handler threadHandler) {
            this.mainHandler = mainHandler;
            this.threadHandler = threadHandler;
            this.scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void execute(Runnable runnable) {
            checkExecutorServiceShutDown();
            scheduledExecutorService.execute(runnable);
        }

        @Override
        public void limiteExecute(long delay, Runnable runnable, ApplicationExecutorResult executorResult) {
            checkExecutorServiceShutDown();
            // The wait runs on the shared HandlerThread, so the waits for several calls happen one
            // after another. A second call's timer starts only when the first call finishes or
            // times out. Time the runnable spends queued behind other disk work counts against its
            // limit.
            threadHandler.post(() -> {
                FutureTask futureTask = new FutureTask<>(runnable, executorResult);
                boolean timeOut = false;
                try {
                    scheduledExecutorService.execute(futureTask);
                    futureTask.get(delay, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    timeOut = true;
                    e.printStackTrace();
                    futureTask.cancel(true);
                }
                if (timeOut) {
                    mainHandler.post(() -> executorResult.executeTimeOutFinished());
                } else {
                    mainHandler.post(() -> executorResult.executeSuccessFinished());
                }
            });
        }

        @Override
        public void scheduledExcute(ScheduleCallable... scheduleCallable) {
            checkExecutorServiceShutDown();
            // The chain runs on the HandlerThread. Each step is scheduled on the disk pool and
            // awaited before the next one starts, so the steps run strictly in order.
            threadHandler.post(() -> {
                Object result = null;
                for (ScheduleCallable callable : scheduleCallable) {
                    // A step receives the previous result only when that result is non-null;
                    // otherwise it keeps any value set on it earlier.
                    if (result != null) {
                        callable.setObject(result);
                    }
                    try {
                        Future future = scheduledExecutorService.schedule(callable, 0, TimeUnit.MILLISECONDS);
                        result = future.get();
                    } catch (Exception e) {
                        TLog.throwable(TAG, e);
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void fixedRateScheduleExecute(long intervalTime, Runnable runnable) {
            checkExecutorServiceShutDown();
            // Runs on the single disk thread, so a long run delays every other disk task.
            scheduledExecutorService.scheduleAtFixedRate(runnable, 0, intervalTime, TimeUnit.MILLISECONDS);
        }

        @Override
        public void fixedDelayScheduleExecute(long intervalTime, Runnable runnable) {
            checkExecutorServiceShutDown();
            scheduledExecutorService.scheduleWithFixedDelay(runnable, 0, intervalTime, TimeUnit.MILLISECONDS);
        }

        @Override
        public void delayedExecute(long delay, Runnable runnable) {
            checkExecutorServiceShutDown();
            scheduledExecutorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
        }

        @Override
        public void release() {
            // Steps still queued are cancelled, so a chain waiting on one of them ends.
            for (Runnable queued : scheduledExecutorService.shutdownNow()) {
                ((Future<?>) queued).cancel(true);
            }
            TLog.i(TAG, "diskIOExecutorService shutdownNow");
            // Clears waits and chains that have not started yet; a chain that is already running
            // continues.
            threadHandler.removeCallbacksAndMessages(null);
        }

        private synchronized void checkExecutorServiceShutDown() {
            if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
                TLog.w(TAG, "execute warn, service is shutdown");
                // The replacement is again single-threaded, which keeps disk tasks serialized
                // after a release.
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
        }
    }
}
