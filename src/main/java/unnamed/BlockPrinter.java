/*
 * Builds a print preview of referral blanks for the table rows the user selected. Each row is
 * resolved to its person study. Rows whose study has no blank, or that are not marked for
 * printing, are skipped. PTT and BIO blanks each collect their study names as lines of one shared
 * block; every other blank gets a block of its own. The blocks are sorted by priority, laid out
 * onto pages by BlockAllocator and handed to a PreviewManagerDialog, which then gets the patient,
 * hospital and operator header fields. previewManager stays null until buildReport returns true.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonStudy;
import examinations302.entities.PrintBlank;
import examinations302.entities.Study;
import examinations302.entities.forTable.PersonStudyForTable;
import examinations302.utilities.CurrentClient;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.utilities.Block;
import ru.medsoftpro.report.utilities.Utils;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.ToupleThree;
import ru.medsoftpro.util.ToupleTwo;
import ru.medsoftpro.util.table.TableRow;

public final class BlockPrinter {
	private final Examination examination;
	public PreviewManagerDialog previewManager;
	/**
	 * Every element must be a PersonStudyForTable, because buildReport casts each row to that
	 * type.
	 */
	private final List<TableRow> tableRows;
	private final JFrame parent;

	public BlockPrinter(final JFrame parent, final Examination examination, final List<TableRow> listTableRow) {
		this.parent = parent;
		this.examination = examination;
		this.tableRows = listTableRow;
	}

	/**
	 * Формирует отчет с бланками направлений для предварительного просмотра
	 * 
	 * @return {@code true} бланки направлений найдены и отчет сформирован;
	 *         {@code false} нет бланков для печати и пользователь был
	 *         предупрежден.
	 */
	public boolean buildReport() {
		final List<Block> list = new ArrayList<Block>();
		// These hold the single shared PTT and BIO blocks for the whole loop. Each is created on
		// the first matching row and only gets more lines after that.
		Block blockBio = null;
		Block blockPtt = null;
		// собираем блоки выбранных бланков; бланки PTT и BIO объединяются в один блок
		for (final TableRow o : tableRows) {
			TableRow o1;
			final PersonStudyForTable p = (PersonStudyForTable) (o1 = o);
			PersonStudy p1;
			Study pStudy;
			// The study comes from the row id, not from the row object. A row is skipped when its
			// study has no print blank or its print flag is off.
			if ((pStudy = (p1 = ExaminationDao.findPersonStudyById(o1.getId())).getStudy()).getPrintBlank() == null 
					|| !p.getValuePrintBlank()) {
				continue;
			}
			final PrintBlank pBlank = pStudy.getPrintBlank();
			// For PTT and BIO, block stays non-null only on the row that creates the shared block.
			// So the shared block is configured and added to the list once, and later rows only
			// add lines to it.
			Block block = null;
			if (pBlank.getBlankName().equals("PTT")) {
				if (blockPtt == null) {
					blockPtt = block = new Block(this.findBlankUrl(pBlank.getFileName()));
				} 
				blockPtt.addLine(pStudy.getStudy());
			} else if (pBlank.getBlankName().equals("BIO")) {
				if (blockBio == null) {
					blockBio = block = new Block(this.findBlankUrl(pBlank.getFileName()));
				}
				blockBio.addLine(pStudy.getStudy());
			} else {
				block = new Block(this.findBlankUrl(pBlank.getFileName()));
				if (!pBlank.getBlankTitle().trim().isEmpty()) {
					block.addText("NAME", pBlank.getBlankTitle());
				}
			}
			if (block != null) {
				// Both settings default to FALSE. The company check is nested, so COMPANY is
				// printed only when LOCATION_IN_BLANK is also true. A shared block takes its
				// location and company from the row that created it.
				if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("LOCATION_IN_BLANK", "FALSE"))) {
					if (pStudy.getLocation() != null) {
						block.addText("LOCATION", pStudy.getLocation().getLocationPlace());
					}
					if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("COMPANY_IN_BLANK", "FALSE"))) {
						block.addText("COMPANY", ReportHelper.getCompanyDisplayName(p1));
					}
				}
				// The tag is (block size, priority). The allocator reads the size and
				// BlockTagComparator reads the priority.
				block.setTag(new ToupleTwo(pBlank.getBlockSize(), pBlank.getPriority()));
				list.add(block);
			}
		}
		// With nothing to print the user is warned and previewManager is not created.
		if (list.isEmpty()) {
			SUtil.Msgbox(parent, "Не выбран ни один бланк направления для печати");
			return false;
		}
		// Сортируем список блоков по приоритету
		Collections.sort(list, new BlockTagComparator());
		// Создаем список набора блоков (набор, целиком помещающийся на странице)
		final List<List<Block>> listPage = new ArrayList<List<Block>>();
		// Page 0 exists up front, so the first allocation always has a list to go into.
		listPage.add(new ArrayList<Block>());
		// Распределяем блоки по набору
		final BlockAllocator blackManager = new BlockAllocator();
		for (final Block block : list) {
			Block block1;
			final ToupleTwo<Integer, Integer> tt = (ToupleTwo<Integer, Integer>) (block1 = block).getTag();
			// allocate returns (page index, x offset, y offset), and a 15 margin is added to both
			// offsets. For example, (0, 0, 0) puts the block at 15,15 on page 0. A page list is
			// appended only when the index equals the current page count, so an index more than
			// one past the last page would fail in listPage.get.
			final ToupleThree<Integer, Integer, Integer> tt1 = blackManager.allocate(tt.first);
			block1.setX(15 + tt1.second);
			block1.setY(15 + tt1.third);
			if (tt1.first == listPage.size()) {
				listPage.add(new ArrayList<Block>());
			}
			listPage.get(tt1.first).add(block1);
		}
		// Создаем предварительный просмотр из набора страниц
		previewManager = new PreviewManagerDialog(parent, listPage, Utils.ALBUM_ORIENTATION);
		final Person p = examination.getPerson();
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		final String namePatient = ExaminationUtils2.getAbbreviatedName(p.getSurname(), p.getName(), p.getPatronymic());
		// Without a birth date the header shows the abbreviated name alone.
		if (p.getDateBirth() != null) {
			previewManager.setText("SURNAME", namePatient + ", " + df.format(p.getDateBirth()) + " г.р.");
		} else {
			previewManager.setText("SURNAME", namePatient);
		}
		previewManager.setText("HOSPITAL", ExaminationUtils2.getCorporateName());
		previewManager.setText("TYPE", ExaminationUtils2.capitalize(ExaminationUtils2.getTypeDirectionLabel(examination)) + " медицинский осмотр");
		ReportHelper.setTextIfNotNull(previewManager, "NUMBER", examination.getNumberSt());
		ReportHelper.setDateField(previewManager, "DATE", new Date());
		CurrentClient client;
		// The operator field shows the client's short name, or the literal "admin" for the client
		// whose surname is admin.
		if (!(client = CurrentClient.getInstance()).getClient().getSurname().equals("admin")) {
			previewManager.setText("OPERATOR", ExaminationUtils2.getClientShortName(client.getClient()));
		} else {
			previewManager.setText("OPERATOR", "admin");
		}
		ReportHelper.configurePreviewWide(previewManager);
		return true;
	}

	/**
	 * Orders blocks by the priority in their tag, lowest first. Any block whose tag is not a
	 * ToupleTwo of Integers fails the cast.
	 */
	final class BlockTagComparator implements Comparator {

		@Override
		public final int compare(final Object o, final Object o1) {
            final ToupleTwo<Integer, Integer> tt1 = (ToupleTwo<Integer, Integer>) ((Block) o).getTag();
            final ToupleTwo<Integer, Integer> tt2 = (ToupleTwo<Integer, Integer>) ((Block) o1).getTag();
            if (tt1.second > tt2.second) {
                return 1;
            }
            if (tt1.second < tt2.second) {
                return -1;
            }
            return 0;	
		}

	}
	/**
	 * Resolves the blank file to a classpath resource. Class.getResource yields null when the
	 * resource is not found.
	 */
	private URL findBlankUrl(final String strFileName) {
		return getClass().getResource(ReportHelper.getBlankPath(strFileName));
	}
}
