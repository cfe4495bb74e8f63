package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class BackupFiles {

	/**
     * Создание имени файла из текущей системной даты.
     */
    public static String createBackupFileName() {
        Date date = new Date();
		// Minute resolution: two backups in the same minute share a name, and the later one
		// overwrites the earlier.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
		String fileName = sdf.format(date);
		
        return new StringBuilder("dbs_")
					.append(fileName)
					.append(".zip")
					.toString();
    }
	
	/***
	 * Возвращает {@code Date}, на основании имени файла резервной копии.
	 * 
	 * @param file файл с резервной копией базы данных (.zip)
	 * @return дата из имени файла либо {@code null}, если имя не
	 * соответствует шаблону или не разбирается
	 */
	public static Date parseBackupDate(File file) {

		if (! isBackupName(file.getName()))
			return null;
		
		// The name already matched the pattern, so only the prefix and suffix are removed here.
		String txt = file.getName()
				.replace("dbs_", "")
				.replace(".zip", "");
		
		try {
			return new SimpleDateFormat("yyyyMMdd_HHmm").parse(txt);
		} catch (ParseException ex) {
			Logger.getLogger(BackupFiles.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}
	
	/***
	 * Проверяет имя файла. Если имя файла соответствует 
     * формату "dbs_yyyyMMdd_HHmm.zip", то результат - <b>true</b>,
     * иначе - <b>false</b>
	 * 
	 * @param fileName имя файла
	 * @return соответствие имени шаблону
	 */
	private static boolean isBackupName(String fileName) {
		if (! fileName.startsWith("dbs_") 
				|| ! fileName.endsWith(".zip"))
			return false;
		
		String txt = fileName
				.replace("dbs_", "")
				.replace(".zip", "");
		// Checks digit count only. A lenient SimpleDateFormat rolls impossible values over, e.g.
		// month 13 moves into the next year.
		String regExp = "^[0-9]{8}_[0-9]{4}$";
		
		Pattern p = Pattern.compile(regExp);
		
		return p.matcher(txt).matches();
	}
	
	/***
	 * Компаратор для сортировки файлов с резервными копиями БД. Файлы
	 * сортируются по дате резервных копий.
	 */
	static final class FileDateComparator implements Comparator {

		@Override
		public final int compare(Object o1, Object o2) {
			
			File file1 = (File)o1;
			File file2 = (File)o2;
			// parseBackupDate returns null only for names not matching the pattern. The list this
			// sorts holds only names that passed BackupNameFilter.
			return BackupFiles.parseBackupDate(file1)
					.compareTo(BackupFiles.parseBackupDate(file2));
		}
		
	}
	
	public static File getLatestBackup(String backupDir) {
        List<File> listFile = listBackups(backupDir);      
		// The list is sorted oldest first, so the last element is the newest backup.
		if (listFile == null || listFile.isEmpty())
			return null;
		else
			return listFile.get(listFile.size() - 1);
    }
	
	/***
	 * Возвращает список файлов резервной копии, отсортированный 
     * в соответствии с датой резервных копий 
     * от старых к новым.
	 * 
	 * @param folderName имя папки с бэкапами
	 * @return список файлов либо {@code null}, если папка не существует
	 */
	public static List<File> listBackups(String folderName) {
        File dir = new File(folderName);
		List<File> listFile = null;
		if (! dir.exists() || ! dir.isDirectory())
			return null;
		
		List<String> list = Arrays.asList(dir.list(new BackupNameFilter()));
		listFile = new ArrayList<>();
		for (String fileName: list) {
			listFile.add(new File(folderName, fileName));
		}
		
		// Oldest to newest; getLatestBackup and deleteOldBackups rely on this order.
		Collections.sort(listFile, new FileDateComparator());
		
		return listFile;
	}
	
	/***
	 * Класс фильтра для получения списка файлов резервных копий. Отбирает 
	 * только файлы с названием соответствующим шаблону имени файла 
	 * резервной копии.
	 */
	static final class BackupNameFilter implements FilenameFilter {

		@Override
		public final boolean accept(File dir, String name) {
			BackupFiles bf = new BackupFiles();
			if (bf.isBackupName(name))
				return true;
			return false;
		}
	}

}
