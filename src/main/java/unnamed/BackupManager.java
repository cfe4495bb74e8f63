package unnamed;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import ru.medsoftpro.util.InterformListener;

/**
 * Класс менеджера резервного копирования. Используется для запуска и остановки
 * резервного копирования, а также для создания архивов резервных копий и 
 * удаления старых файлов.
 */
public final class BackupManager {

    private String backupFolder;
	private BackupTimer timer;

    /**
     * Single shared instance; its backup folder is the one given to the latest getInstance call.
     */
    private static BackupManager instance = null;

	private BackupManager(String folder) {
        this.backupFolder = folder;
		this.timer = new BackupTimer(new TimerListener());
    }
	
	private BackupManager() {}

    /**
     * Once an instance exists, it takes dbPath as its folder, so a folder chosen later in the
     * settings receives the next backups.
     */
    public static BackupManager getInstance(String dbPath) {
        if (instance == null) {
            instance = new BackupManager(dbPath);
        }
        instance.backupFolder = dbPath;
        return instance;
    }

    /**
     * Проверяет настройки резервного копирования и, если оно включено,
     * запускает таймер. По истечении каждого интервала создается бэкап БД
     * функцией {@code createBackup()} и удаляются лишние копии функцией
     * {@code deleteOldBackups()}.
     */
    public final void scheduleBackups() {
        OptionsManager options = OptionsManager.getInstance();
        Properties prop = options.getUserProperties();
		// Backups are off unless the property parses as true; parseBoolean ignores case.
		boolean check = Boolean.parseBoolean(prop.getProperty("BACKUP_SAVE", "false"));
		
		if (! check) return;
		
		// A non-numeric value throws NumberFormatException. The unit is hours unless
		// BackupTimer.timeUnit is 111.
		Integer interval = Integer.parseInt(prop.getProperty("BACKUP_DBS_INTERVAL", "24"));

        // A timer thread that is still alive keeps its old interval; the new value only applies
        // once a new thread starts.
        timer.start(interval);
    }
	
    /**
     * Останавливает процесс резервного копирования.
     */
	public final void stopBackups() {
		// Only clears the flag. The sleeping thread finishes its current interval, then exits
		// without making a backup.
		this.timer.running = false;
    }

    /**
     * Проверяет, насколько давно создавался бэкап. Если запланированное время
     * пропущено, либо копии отсутствуют, то создается новый бэкап. Затем
     * удаляются старые копии.
     */
	public final void runBackupCheck() {
		OptionsManager options = OptionsManager.getInstance();
        Properties prop = options.getUserProperties();
		boolean check = Boolean.parseBoolean(prop.getProperty("BACKUP_SAVE", "false"));
		
		if (!check) return;
		
		Integer interval = Integer.parseInt(prop.getProperty("BACKUP_DBS_INTERVAL", "24"));

        // получаем самый свежий файл с резервной копией
        File lastFile = BackupFiles.getLatestBackup(backupFolder);

        if (lastFile == null) { // проверяем, есть вообще резервные копии или нет
            createBackup();     // если отсутствуют, то мы должны их создать

        } else {
            // если копии есть, то проверяем необходимость создания нового архива
            Date lastDate = BackupFiles.parseBackupDate(lastFile);
            Calendar cLastDate = Calendar.getInstance();
            cLastDate.setTime(lastDate);

            // 111 - интервал задан в секундах, иначе в часах
            if (BackupTimer.timeUnit == 111) {
                cLastDate.add(Calendar.SECOND, interval);
            } else {
                cLastDate.add(Calendar.HOUR, interval);
            }

            Date dateTo = cLastDate.getTime();

            // A backup is due once the last date plus the interval has passed, e.g. last at 10:00
            // with interval 24 is due after 10:00 the next day.
            if (dateTo.before(new Date())) {
                createBackup();
            }
        }

        // Runs even when no backup was made. createBackup zips asynchronously, so the new archive
        // may not be counted yet.
        deleteOldBackups();
    }

    final class TimerListener implements InterformListener {

		private BackupManager owner = BackupManager.this;
		
		@Override
		public final void action(Object sender) {
			owner.createBackup();
			owner.deleteOldBackups();
		}
	}
    /**
     * Удаляет самые старые архивные копии, оставляя заданное пользователем
     * количество последних.
     */
    private void deleteOldBackups() {
        OptionsManager options = OptionsManager.getInstance();
        Properties prop = options.getUserProperties();
        Integer count = Integer.parseInt(prop.getProperty("BACKUP_FILES_COUNT", "5"));

        List<File> listFiles = BackupFiles.listBackups(backupFolder);
        if (listFiles == null) {
            return;
        }
        // Deletes the first size - count files, which are the oldest given the sort order. E.g.
        // with 7 files and count 5, indexes 0 and 1 go. When size <= count the loop does not run.
        for (int i = 0; i <= listFiles.size() - count - 1; i++) {
            File file = listFiles.get(i);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Создание резервной копии БД. Архив создается в отдельном потоке.
     */
    private void createBackup() {
        FolderZipper zipUtil = new FolderZipper();
        // The source folder is resolved against the working directory.
        String dbsFolder = System.getProperty("user.dir") + File.separator + "ExamDB_29";
        zipUtil.zipFolderAsync(dbsFolder, backupFolder, BackupFiles.createBackupFileName());
    }


}
