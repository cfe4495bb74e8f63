package unnamed;

import ru.medsoftpro.util.InterformListener;

/**
 *
 * Поток, отсчитывающий установленные пользователем промежутки времени. И
 * вызывающий переданный через конструктор {@code InterformListener} по истечении
 * каждого промежутка. Основное применение - для отсчета времени в часах
 *
 */
public final class BackupTimer {

    /**
     * 111 means seconds, any other value means hours. The field is static, so it is shared by
     * every timer and by runBackupCheck.
     */
    public static int timeUnit = 100;
    private Thread thread = null;
    private final InterformListener listener;
    boolean running;

    public BackupTimer(InterformListener listener) {
        this.listener = listener;
        this.running = false;
    }

    private void startTimer(final int interval) {

        thread = new Thread(new Runnable() {

			@Override
            public final void run() {
				while (running) {
					try {
						// 111 - интервал задан в секундах, иначе в часах
						if (timeUnit == 111) {
							Thread.sleep(interval * 1000);
						} else {
							// Long arithmetic is needed here: 600 h × 3600 × 1000 = 2,160,000,000
							// ms, which exceeds int range.
							Thread.sleep(interval * 3600L * 1000);
						}
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					// Rechecked after sleeping, so a stop during the wait skips the backup.
					if (running) listener.action(null);
				}
            }
        });
        thread.start();
    }

    public final void start(int interval) {
		this.running = true;
		// A thread that is still alive keeps running with its original interval.
		if (thread == null || !thread.isAlive()) {
			startTimer(interval);
		}
    }

}
