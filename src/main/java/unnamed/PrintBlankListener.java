/*
 * Previews or prints the direction blanks for one examination. buildBlankPages turns the
 * examination's printable studies into template blocks, merging all "PTT" studies into one block
 * and all "BIO" studies into another. It sorts the blocks by priority and places them on pages
 * with a BlockAllocator. fillPrintFields then writes the patient and header fields into either a
 * preview dialog or a direct print job, and both entry points return quietly when no blank
 * qualifies.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonStudy;
import examinations302.entities.PrintBlank;
import examinations302.entities.Study;
import examinations302.utilities.CurrentClient;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;
import ru.medsoftpro.report.utilities.Block;
import ru.medsoftpro.report.utilities.Utils;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.ToupleThree;
import ru.medsoftpro.util.ToupleTwo;

public final class PrintBlankListener implements ExamTableUtil.ExamPrinter {

    public PrintBlankListener(final JFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    /**
     * A null page list means no blank qualified; the user has already been told.
     */
    @Override
    public final void previewExamination(Examination exam) {
        List<List<Block>> pageList = buildBlankPages(exam);
        if (pageList == null)
            return;

        PreviewManagerDialog previewDialog = new PreviewManagerDialog(parentFrame, pageList, Utils.ALBUM_ORIENTATION);
        ReportHelper.configurePreviewWide(previewDialog);
        // fillPrintFields in its present form always returns true, so start() is reached.
        if (!fillPrintFields(previewDialog, exam)) return;
        previewDialog.start();
    }

    @Override
    public final void printExamination(Examination exam, String printer) {
        List<List<Block>> pageList = buildBlankPages(exam);
        if (pageList == null)
            return;

        SimplePrint simpleReport = new SimplePrint(parentFrame, pageList, Utils.ALBUM_ORIENTATION);
        // A null printer leaves SimplePrint's own default printer in place.
        if (printer != null) simpleReport.setDefaultPrinter(printer);
        if (!fillPrintFields(simpleReport, exam)) return;
        simpleReport.printAllPage();
    }

    /**
     * Adds LOCATION and COMPANY only when the matching setting reads "true" (parseBoolean ignores
     * case); LOCATION also needs a non-null location. The settings are read again for every block.
     */
    private void fillBlockFields(final PersonStudy study, final Block block) {
		Study studyRecord = study.getStudy();

			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("LOCATION_IN_BLANK", "FALSE")))
				if (studyRecord.getLocation() != null)
					block.addText("LOCATION", studyRecord.getLocation().getLocationPlace());
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("COMPANY_IN_BLANK", "FALSE")))
				block.addText("COMPANY", ReportHelper.getCompanyDisplayName(study));
     }

    private static boolean isOptional(final PersonStudy study) {
        // A null optional flag counts as not optional.
        return study.getOptional() != null && study.getOptional() ? true : false;
    }

    private static boolean fillPrintFields(final PrepareData printDialog, final Examination exam) {
        Person patient = exam.getPerson();
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

        String namePatient = ExaminationUtils2.getAbbreviatedName(patient.getSurname(), patient.getName(), patient.getPatronymic());

        // With a birth date, SURNAME becomes the abbreviated name, the date in the default
        // locale's medium format, then " г.р.".
        if (patient.getDateBirth() != null)
            printDialog.setText("SURNAME", namePatient + ", " + df.format(patient.getDateBirth()) + " г.р.");
        else
            printDialog.setText("SURNAME", namePatient);

        printDialog.setText("HOSPITAL", ExaminationUtils2.getCorporateName());
        printDialog.setText("TYPE",
                ExaminationUtils2.capitalize(ExaminationUtils2.getTypeDirectionLabel(exam)) + " " + "медицинский осмотр");
        ReportHelper.setOptionalPrepText(printDialog, "NUMBER", exam.getNumberSt());
        ReportHelper.setPrepDateField(printDialog, "DATE", new Date());
        CurrentClient currentClient = CurrentClient.getInstance();
        // A client whose surname is exactly "admin" is printed as "admin" instead of a short name.
        if (!currentClient.getClient().getSurname().equals("admin"))
            printDialog.setText("OPERATOR", ExaminationUtils2.getClientShortName(currentClient.getClient()));
        else
            printDialog.setText("OPERATOR", "admin");
        return true;
    }

    private List<List<Block>> buildBlankPages(final Examination exam) {
        List<Block> blockList = new ArrayList<Block>();

        Block printPTTBlock = null;
        Block printBIOBlock = null;

        // When false, studies marked optional are left off the blanks.
        boolean print_issued_blank = Boolean.parseBoolean(ExaminationDao.
                getAnyDataTextOrDefault("PRINT_BLANK_OPTIONAL", "FALSE"));

        // сборка списка блоков по обследованиям
        List<PersonStudy> pstudies = exam.getListPersonStudy();
        for (PersonStudy study : pstudies) {
            Study st = study.getStudy();
            PrintBlank printBlank = st.getPrintBlank();
            // A study is skipped unless its Study has a blank and a true include-print flag; a
            // null flag counts as false.
            if (printBlank == null)
                continue;
            if (!nullToFalse(st.getIncludePrint()))
                continue;
            if (isOptional(study) && !print_issued_blank)
                continue;

            Block studyBlock = null;
            // The first PTT study creates the shared block and sets studyBlock, so fields and tag
            // are added and the block is listed once; later PTT studies only add their name as a
            // line, with studyBlock left null. BIO works the same way.
            if (printBlank.getBlankName().equals("PTT")) {
                if (printPTTBlock == null) {
                    printPTTBlock = new Block(getBlankUrl(printBlank.getFileName()));

                    studyBlock = printPTTBlock;
                }
                printPTTBlock.addLine(study.getStudy().getStudy());

            } else if (printBlank.getBlankName().equals("BIO")) {
                if (printBIOBlock == null) {
                    printBIOBlock = new Block(getBlankUrl(printBlank.getFileName()));

                    studyBlock = printBIOBlock;
                }
                printBIOBlock.addLine(study.getStudy().getStudy());
            } else {
                studyBlock = new Block(getBlankUrl(printBlank.getFileName()));
                // The NAME field is set only when the blank title is not blank after trimming.
                if (!printBlank.getBlankTitle().trim().isEmpty()) {
                    studyBlock.addText("NAME", printBlank.getBlankTitle());
                }
            }
            if (studyBlock != null) {
                fillBlockFields(study, studyBlock);
                // для блока в тег заносится размер и приоритет
                studyBlock.setTag(new ToupleTwo<Integer, Integer>(printBlank.getBlockSize(), printBlank.getPriority()));
                blockList.add(studyBlock);
            }
        }

        // Returns null after a message when no study qualified, which callers treat as "do
        // nothing".
        if (blockList.isEmpty()) {
            SUtil.Msgbox(parentFrame, "Не выбран ни один бланк направления для печати");
            return null;
        }

        // сортировка блоков по priority
        Collections.sort(blockList, new BlockPriorityComparator());

        // блоки раскладываются по страницах
        List<List<Block>> pages = new ArrayList<List<Block>>();
        // Layout starts with one empty page.
        pages.add(new ArrayList<Block>());

        BlockAllocator waybillPage = new BlockAllocator();
        int size;

        for (Block b : blockList) {
			@SuppressWarnings("unchecked")
			ToupleTwo<Integer, Integer> tt = (ToupleTwo<Integer, Integer>) b.getTag();
            size = tt.first;

            // Result fields are read as page index, x and y; a page index equal to pages.size()
            // opens a new page, so the allocator must never skip past one page beyond the last.
            ToupleThree<Integer, Integer, Integer> r = waybillPage.allocate(size);
            // Every position is shifted by 15 in both directions.
            b.setX(15 + r.second);
            b.setY(15 + r.third);
            if (r.first == pages.size())
                pages.add(new ArrayList<Block>());
            pages.get(r.first).add(b);
        }

        return pages;
    }

    /**
     * Orders blocks by ascending priority taken from the tag set in buildBlankPages; any block
     * without that tag would fail the cast.
     */
    private final class BlockPriorityComparator implements Comparator {
        @Override
        public final int compare(final Object a, final Object b) {
            Object tag = ((Block) a).getTag();
			Object tag1 = ((Block) b).getTag();

			@SuppressWarnings("unchecked")
			ToupleTwo<Integer, Integer> defA = (ToupleTwo<Integer, Integer>) tag;
			@SuppressWarnings("unchecked")
			ToupleTwo<Integer, Integer> defB = (ToupleTwo<Integer, Integer>) tag1;

			int prioA = defA.second;
			int prioB = defB.second;

            // Explicit comparison avoids the overflow a subtraction of priorities could cause.
            if (prioA > prioB)
                return 1;
            else if (prioA < prioB)
                return -1;
            else
                return 0;
        }
    }

    private URL getBlankUrl(String blankFileName) {
        // Class.getResource returns null when the blank file is not on the classpath.
        return getClass().getResource(ReportHelper.getBlankPath(blankFileName));
    }

    // конвертация Boolean в boolean (null->false)
    private static boolean nullToFalse(Boolean val) {
        // Auto-unboxing of val, reached only when it is non-null.
        return val == null ? false : val;
    }

    private final JFrame parentFrame;
}
