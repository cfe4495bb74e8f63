/*
 * Builds a fixed catalogue of print blanks and links each one to the studies it lists; it also
 * installs per-column tooltips on a table header. Each blank has a name, title, block size,
 * combine flag, template file name and priority. loadPrintBlanks calls saveBlank once per blank,
 * in a fixed order. saveBlank reuses a blank that ExaminationDao.findPrintBlank returns for those
 * six values, or creates and saves a new one, and then points each named study at it.
 * setColumnTooltips fills a ColumnTooltipListener with texts keyed by TableColumn objects and
 * attaches it to the header, so hovering a column shows its text.
 */
package unnamed;

import examinations302.entities.PrintBlank;
import examinations302.entities.Study;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PrintBlankLoader {
	


	/**
	 * Задает таблице тултипы. В tooltips заданы 
	 * относительно моделей колонок.
	 */
	public static void setColumnTooltips(JTable table, String ... tooltips) {
	    JTableHeader header = table.getTableHeader();
	    ColumnTooltipListener tooltipListener = new ColumnTooltipListener();
	    // tooltips[i] is paired with the i-th column in the table's current column model, so the
	    // array needs at least getColumnCount() non-null entries or this loop throws.
	    for (int i=0;i<table.getColumnCount();i++) {
	    	TableColumn col = table.getColumnModel().getColumn(i);
	    	// An empty string leaves the column out of the map, so tooltips.get returns null for
	    	// it and hovering it clears the header tooltip.
	    	if (!tooltips[i].isEmpty()) {
	    		tooltipListener.setToolTip(col, tooltips[i]);
	    	}
	    }
	    // The texts are keyed by the TableColumn objects present now, so columns added or replaced
	    // after this call have no tooltip; each call adds one more listener to the header.
	    header.addMouseMotionListener(tooltipListener);
	}
	
	/**
	 * 
	 * Слушатель события нужен для вывода тултипов для столбцов таблиц
	 *
	 */
    final static class ColumnTooltipListener extends MouseMotionAdapter {
        /**
         * Remembers the column last under the pointer, so the header text is only reset when the
         * pointer enters another column or leaves all columns (null).
         */
        private TableColumn lastColumn;

        /**
         * A raw map from TableColumn to String; mouseMoved casts the value back to String when
         * reading it.
         */
        Map tooltips = new HashMap();

        /**
         * Passing null removes the mapping, so that column then shows no tooltip.
         */
        void setToolTip(TableColumn col, String tooltip) {
            if (tooltip == null) {
                tooltips.remove(col);
            } else {
                tooltips.put(col, tooltip);
            }
        }

        /**
         * The event source is cast to JTableHeader, so this listener works only when it is
         * registered on a table header, as setColumnTooltips does.
         */
        public final void mouseMoved(MouseEvent evt) {
            JTableHeader header = (JTableHeader) evt.getSource();
            JTable table = header.getTable();
            TableColumnModel colModel = table.getColumnModel();
            // getColumnIndexAtX returns -1 when x lies beyond the last column; col then stays null
            // and the tooltip is cleared.
            int vColIndex = colModel.getColumnIndexAtX(evt.getX());
            TableColumn col = null;
            if (vColIndex >= 0) {
                col = colModel.getColumn(vColIndex);
            }

            // Reference comparison: moving within column 2 changes nothing, while moving from
            // column 2 to column 3 sets column 3's text once.
            if (col != lastColumn) {
                header.setToolTipText((String) tooltips.get(col));
                lastColumn = col;
            }
        }
    }
    
    
	/**
	 * Arguments per call are name, title, block size, combine flag, template file, priority, then
	 * the names of the studies to link. Several blanks share the un_small.udx, un_aver.udx or
	 * un_aver_3.udx templates. Calls with no study names only find or create the blank.
	 */
	public void loadPrintBlanks() {
		saveBlank("ОАК", "", 1,
				false, "KAK.udx", 10, 
				"общий анализ крови" );
		saveBlank("ОАМ", "", 1,
				false, "KAM.udx", 8, 
				"клинический анализ мочи" );
		// BIO and PTT are the only blanks passed combine = true; BIO links eleven blood chemistry
		// studies to one blank with block size 2.
		saveBlank("BIO", "", 2,
				true, "BIO.udx", 1, 
				"аспартат-трансаминаза и аланин-трансаминаза крови",
				"билирубин крови",
				"глюкоза крови",
				"калий крови",
				"креатинин крови",
				"мочевина крови",
				"натрий крови",
				"общий белок крови",
				"уровень мочевой кислоты в крови",
				"холестерин крови",
				"щелочная фосфатаза крови");
		saveBlank("PTT", "", 1,
				true, "PTT.udx", 2, 
				"протромбиновый индекс крови",
				"фибриноген крови");
		saveBlank("На я/г", "Анализ кала на яйца гельминтов", 0,
				false, "un_small.udx", 8, 
				"исследования на гельминтозы");
		saveBlank("На сифилис", "Исследование крови на сифилис", 0,
				false, "un_small.udx", 9, 
				"исследование крови на сифилис");
		// This blank has no study names, so it is only stored; the mammography study is linked by
		// the later "Маммография" call with priority 9.
		saveBlank("Маммография", "Направление на маммографию", 0,
				false, "un_small.udx", 3);
		saveBlank("Rg грудной клетки", "Рентгенография грудной клетки", 1,
				false, "un_aver.udx", 8);
		saveBlank("Rg грудной клетки в 2-х пр", "Рентгенография грудной клетки в 2-х проекциях", 1,
				false, "un_aver.udx", 8, 
				"рентгенография легких в двух проекциях");
		saveBlank("Спирометрия", "Направление на спирометрию", 1,
				false, "spiro.udx", 8, 
				"спирометрия");
		saveBlank("Спирометрия с бронходилатационной пробой", "Направление на спирометрию с бронходилатационной п", 1,
				false, "un_aver.udx", 8);
		saveBlank("Флюорография легких", "Направление на флюорографию легких", 1,
				false, "un_aver.udx", 7, 
				"флюорография");
		saveBlank("ЭКГ", "Направление на электрокардиографию", 0,
				false, "un_small.udx", 8, 
				"электрокардиография в покое");
		saveBlank("Гонококк", "", 1,
				false, "gonoc.udx", 9, 
				"мазки на гонорею");
		saveBlank("Гельминтозы, протозоозы", "Исследование на гельминтозы и протозоозы", 0,
				false, "un_small.udx", 9);
		saveBlank("Кровь на гепатиты B и C", "Исследование крови на гепатит B и C", 0,
				false, "un_small.udx", 4, 
				"исследование крови на вирусные гепатиты \u0412 \u0438 \u0421");
		saveBlank("Кровь на ВИЧ", "Исследование крови на ВИЧ", 0,
				false, "un_small.udx", 3, 
				"исследование крови на ВИЧ");
		// No studies are linked here; the typhoid study is linked by the later "Брюшной тиф"
		// blank, which uses typh.udx.
		saveBlank("Исследование на брюшной тиф", "Исследование на носительство возбудителей кишечных инфекций и серологическое обследование на брюшной тиф", 1,
				false, "un_aver_3.udx", 5);
		saveBlank("Группа крови и резус фактор", "Определение группы крови и резус-фактора", 1,
				false, "un_aver.udx", 5, 
				"определение группы крови и резус-фактора");
		saveBlank("HBsAg, Anti-HB-core-IgM, Anti-HCV-IgG", "Определение в крови HBsAg, Anti-HB-core-IgM, Anti-HCV-IgG", 1,
				false, "un_aver.udx", 6, 
				"определение в крови HBsAg, Anti-HB-core-IgM, Anti-HCV-IgG");
		saveBlank("Реакция Хеддельсона", "Исследование крови на реакцию агглютинации Хеддельсона", 0,
				false, "un_small.udx", 6, 
				"реакция агглютинации Хеддельсона крови при контакте с возбудителями бруцеллеза");
		saveBlank("Ректороманоскопия", "Направление на ректороманоскопию", 0,
				false, "un_aver.udx", 5, 
				"ректороманоскопия");
		saveBlank("Рентгенография длинных трубчатых костей", "Рентгенография длинных трубчатых костей", 1,
				false, "un_aver.udx", 5, 
				"рентгенография длинных трубчатых костей (фтор и его соединения)");
		saveBlank("Эхокардиография", "Направление на эхокардиографию", 0,
				false, "un_small.udx", 4, 
				"эхокардиография");
		saveBlank("Электроэнцефалография", "Направление на электроэнцефалографию", 0,
				false, "un_small.udx", 5, 
				"электроэнцефалография");
		saveBlank("ЭГДС", "Направление на эзофагогастродуоденоскопию", 0,
				false, "un_small.udx", 4, 
				"эзофагогастродуоденоскопия");
		saveBlank("Уровень железа в крови", "Определение уровня железа в крови", 0,
				false, "un_small.udx", 5, 
				"уровень железа в крови");
		saveBlank("УЗ допплерография", "Направление на ультразвуковую допплерографию транскраниальных артерий методом мониторирования", 1,
				false, "un_aver_3.udx", 6, 
				"ультразвуковая допплерография транскраниальная артерий методом мониторирования");
		saveBlank("УЗИ щитовидной железы", "Направление на УЗИ щитовидной железы", 1,
				false, "un_aver.udx", 5, 
				"УЗИ щитовидной железы");
		saveBlank("УЗИ предстательной железы", "Направление на УЗИ предстательной железы", 1,
				false, "un_aver.udx", 5, 
				"УЗИ предстательной железы");
		saveBlank("УЗИ печени, желчного пузыря", "Направление на УЗИ печени, желчного пузыря, поджелудочной железы, селезенки, почек", 1,
				false, "un_aver_3.udx", 6, 
				"УЗИ печени, желчного пузыря, поджелудочной железы, селезенки, почек");
		saveBlank("УЗИ органов малого таза", "Направление на УЗИ органов малого таза", 1,
				false, "un_aver.udx", 7, 
				"УЗИ органов малого таза");
		saveBlank("УЗИ органов брюшной полости", "Направление на УЗИ органов брюшной полости", 1,
				false, "un_aver.udx", 7, 
				"УЗИ органов брюшной полости");
		// Same name, title and template as the earlier "Маммография" call but priority 9, and this
		// is the call that links the mammography study.
		saveBlank("Маммография", "Направление на маммографию", 0,
				false, "un_small.udx", 9, 
				"маммография обеих молочных желез в двух проекциях");
		saveBlank("Мазок на стафилококк", "Мазок из зева и носа на наличие патогенного стафилококка", 1,
				false, "un_aver.udx", 4, 
				"мазок из зева и носа на наличие патогенного стафилококка");
		saveBlank("Мазок на флору", "Мазок из шейки матки на флору и цитологию", 1,
				false, "un_aver.udx", 4, 
				"мазок из шейки матки на флору и цитологию");
		saveBlank("Тромбоциты крови", "Определения уровня тромбоцитов крови", 0,
				false, "un_small.udx", 6, 
				"тромбоциты крови");
		saveBlank("Триглицериды крови", "Определение уровня триглицеридов", 0,
				false, "un_small.udx", 4, 
				"триглицериды крови");
		saveBlank("Ретикулоциты крови", "Определение уровня ретикулоцитов крови", 0,
				false, "un_small.udx", 5, 
				"ретикулоциты крови");
		saveBlank("Рентгенография шейно-дорсального и пояснично-крест", "Рентгенография шейно-дорсального и пояснично-крестцового отдела позвоночника", 1,
				false, "un_aver_3.udx", 5, 
				"рентгенография шейно-дорсального и пояснично-крестцового отдела позвоночника");
		saveBlank("Рентгенография околоносовых пазух", "Рентгенография околоносовых пазух", 1,
				false, "un_aver.udx", 5, 
				"рентгенография околоносовых пазух");
		saveBlank("анализ крови на HBsAg, Anti-HBc-Ig (суммарные), An", "Анализ крови на HBsAg, Anti-HBc-Ig (суммарные), Anti-HCV-Ig (суммарные)", 1,
				false, "un_aver_3.udx", 6, 
				"анализ крови на HBsAg, Anti-HBc-Ig (суммарные), Anti-HCV-Ig (суммарные)");
		saveBlank("Велоэргометрия", "Направление на велоэргометрию", 0,
				false, "un_small.udx", 5, 
				"велоэргометрия");
		saveBlank("Исследование уровня дельта аминолевулиновой кислот", "Направление на исследование уровня дельта аминолевулиновой кислоты или копропорфирина в моче", 1,
				false, "un_aver_3.udx", 5, 
				"исследование уровня дельта аминолевулиновой кислоты или копропорфирина в моче");
		// Empty title and block size 2 with its own template typh.udx; the study listed here is
		// the one left unlinked by the earlier typhoid blank.
		saveBlank("Брюшной тиф", "", 2,
				false, "typh.udx", 5, 
				"исследования на носительство возбудителей кишечных инфекций и серологическое обследование на брюшной тиф");
		saveBlank("Метгемоглобин", "Определение уровня метгемоглобина крови", 0,
				false, "un_small.udx", 6, 
				"метгемоглобин крови");
		saveBlank("Карбокигемоглобин", "Определение уровня карбоксигемоглобина крови", 0,
				false, "un_small.udx", 6, 
				"уровень карбоксигемоглобина в крови");
		
	}

	
	/**
	 * Метод находит бланк в базе по параметрам, если не находит, то создает,
	 * потом сохраняет в базе и привязывает к исследованию.
	 */
    private static void saveBlank(String blankName, String blankTitle, Integer blockSize, Boolean combine, 
    		String fileName, Integer priority, String ... studyNames) {
    	
    	PrintBlank newPrintBlank = null;
    	
    	// All six values are passed to the lookup. A found blank is reused unchanged and only the
    	// study links below are updated; otherwise a new blank is built from the same values.
    	if ((newPrintBlank = ExaminationDao.findPrintBlank(blankName, blankTitle, blockSize, combine, fileName, priority)) == null) {
    		newPrintBlank = new PrintBlank();
    		newPrintBlank.setBlankName(blankName);
    		newPrintBlank.setBlankTitle(blankTitle);
    		newPrintBlank.setBlockSize(blockSize);
    		newPrintBlank.setCombine(combine);
    		newPrintBlank.setFileName(fileName);
    		newPrintBlank.setPriority(priority);
    		
    		// The new blank is saved before any study refers to it, so each study is saved with a
    		// stored blank.
    		ExaminationDao.saveOrUpdateEntity(newPrintBlank);
    		for (String studyName : studyNames) {
    			Study study = null;
    			// The result is used without a null check, so every listed name must resolve to an
    			// existing study.
    			study = ExaminationDao.findStudyByName(studyName);
    			study.setPrintBlank(newPrintBlank);
    			ExaminationDao.saveOrUpdateEntity(study);
    		}
    	} else {
    		for (String studyName : studyNames) {
    			Study study = null;
    			study = ExaminationDao.findStudyByName(studyName);
    			// Both branches do the same: a study with no blank, or with one that is not equal
    			// (per PrintBlank.equals) to this one, is relinked and saved. A study already on
    			// this blank is not saved again, so running loadPrintBlanks a second time writes
    			// nothing for it.
    			if (study.getPrintBlank() == null) {
    				study.setPrintBlank(newPrintBlank);
    				ExaminationDao.saveOrUpdateEntity(study);
    			} else if (!study.getPrintBlank().equals(newPrintBlank)){
    				study.setPrintBlank(newPrintBlank);
    				ExaminationDao.saveOrUpdateEntity(study);
    			}
    		}
    	}
    }
	

}
