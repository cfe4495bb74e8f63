/*
 * Exports a list of examinations to a spreadsheet row by row on a SwingWorker, showing progress in
 * a dialog owned by the worker. For each examination the worker writes a running number, person
 * details and the factor list, blanks columns 9 to 73, then places study and specialist costs into
 * columns looked up by id and ends the row with a SUM formula in column 73. The worker reads the
 * sheet, file and priceList fields, which are assigned outside the constructor, so sheet and file
 * need values before the worker runs. When the work finishes, done() saves the sheet and offers to
 * open the file.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.awt.Window;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import ru.medsoftpro.util.SUtil;

public class ReportExporter2 {

    /**
     * Target sheet shared by the worker's background loop, which writes cells, and done(), which
     * saves it; it stays null until assigned from outside.
     */
    ExcelWriter sheet;
    final Window window;
    final ExcelFileHelper fileSaver;
    /**
     * File handed to the file helper after saving; it is not written here.
     */
    File file;
    /**
     * Price list passed into every study and specialist row, which supplies the cost written to
     * the sheet.
     */
    PriceList priceList;

    /**
     * Only the window and file helper are set here; sheet, file and priceList are left for the
     * caller.
     */
    public ReportExporter2(Window parent) {
        this.window = parent;
        fileSaver = new ExcelFileHelper(parent);
    }

    /**
     * Scans all studies of the examination and returns true at the first one whose study name is
     * the two-view chest X-ray and whose alt exam code is "Ф" or "К"; the caller uses this to
     * leave the fluorography cost out.
     */
    private static boolean isTwoViewChestXray(final Examination exam) {
        PersonStudy st;
        for (PersonStudy ps : exam.getListPersonStudy()) {
            if ((st = ps).getStudy().getStudy().equals("рентгенография легких в двух проекциях")
                    && (st.getAltExam().equals("Ф") || st.getAltExam().equals("К"))) return true;
        }
        return false;
    }

    /**
     * Wraps each study, in the order the sorter returns them, in a table row priced from the given
     * list.
     */
    private List<ExamTableUtil.PersonStudyTableRow> studyCharges(final Examination examination, final PriceList priceExternal) {
        List<ExamTableUtil.PersonStudyTableRow> list = new ArrayList<ExamTableUtil.PersonStudyTableRow>();
        //Pair's type is Pair, thus requires casting to List
        for (PersonStudy ps : (List<PersonStudy>) (List) ExaminationSorter.sortedStudies(examination).first) {
            list.add(new ExamTableUtil.PersonStudyTableRow(ps, priceExternal));
        }
        return list;
    }

    /**
     * Same as studyCharges but for specialist visits; the row objects carry the cost that the
     * worker later writes.
     */
    private List<ExamTableUtil.PersonSpecTableRow> specialistCharges(final Examination examination, final PriceList priceExternal) {
        List<ExamTableUtil.PersonSpecTableRow> list = new ArrayList<ExamTableUtil.PersonSpecTableRow>();
        //Pair's type is Pair, thus requires casting to List
        for (PersonSpec ps : (List<PersonSpec>) (List) ExaminationSorter.sortedSpecs(examination).first) {
            list.add(new ExamTableUtil.PersonSpecTableRow(ps, priceExternal));
        }
        return list;
    }

    /**
     * Builds a new centred, bordered, dark red on rose format on every call; a failure while
     * setting the font or the format is logged and the partly set format is still returned.
     */
    private WritableCellFormat createCellFormat() {
        WritableFont newFont = new WritableFont(
                WritableFont.TIMES, 10, WritableFont.NO_BOLD);
        try {
            newFont.setColour(Colour.DARK_RED);
        } catch (WriteException ex) {
            Logger.getLogger(ReportExporter2.class.getName()).log(Level.SEVERE, null, ex);
        }
        WritableCellFormat cellFormat = new WritableCellFormat(newFont);

        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            cellFormat.setBackground(Colour.ROSE);
        } catch (WriteException e1) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, getClass().getName(), e1);
        }
        return cellFormat;
    }

    /**
     * Runs the export off the event thread: doInBackground fills the sheet, process advances the
     * dialog, done finishes on the event thread.
     */
    final class ExportWorker extends SwingWorker {

        /**
         * The dialog's cancelled flag is polled by the loop after each row and checked again in
         * done().
         */
        final ProgressDialog progress = new ProgressDialog(window);
        private final List<Examination> exams;

        public ExportWorker(final List<Examination> list) {
            this.exams = list;
            // The dialog's range is the number of examinations, matching the indexes published by
            // the loop.
            progress.startProgress(list.size());
        }

        @Override
        protected final void process(final List chunks) {
            // Each chunk is a loop index published by doInBackground, so the dialog jumps to the
            // latest index in the batch.
            for (Object o : chunks) {
                progress.setProgress((Integer) o);
            }
        }

        @Override
        protected final void done() {
            // get() rethrows any exception from doInBackground wrapped in ExecutionException; in
            // that case nothing is saved.
            try {
                get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
                progress.dispose();
                SUtil.Msgbox(window, "Ошибка при экспорте данных");
                return;
            } catch (InterruptedException e) {
                e.getCause().printStackTrace();
            }
            // Reached after success, interruption or cancellation; a cancelled run closes the
            // dialog without saving, even though rows were written.
            progress.dispose();
            if (progress.cancelled) {
                SUtil.Msgbox(window, "Операция прервана пользователем");
                return;
            }

            // Saving happens only here, after the whole loop, so the file exists only after a
            // full, uncancelled run.
            sheet.save();
            int i1 = SUtil.Msgbox(window,
                            "Данные экспортированы в файл успешно. Открыть файл?",
                            "Информация",
                            4,
                            new String[]{"ОК", "Отмена"});
            if (i1 == 1) {
                fileSaver.openInExcel(file);
            }
        }

        @Override
        protected final Object doInBackground() throws Exception {
            // Data starts at row 5 and numbering at 1; for example the third examination goes to
            // row 7 with number 3.
            int rowNumber = 5;
            int itemNumber = 1;

            Examination examination;
            Person person;
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String s;

            for (int i = 0; i < exams.size(); ++i) {
                examination = exams.get(i);
                try {
                    // A failure to set the row height is logged and the row is still written.
                    sheet.sheet.setRowView(rowNumber, 420);
                } catch (RowsExceededException ex) {
                    Logger.getLogger(ReportExporter2.class.getName()).log(Level.SEVERE, null, ex);
                }
                sheet.writeLabel(1, rowNumber, Integer.toString(itemNumber));
                // Without a person only column 2 gets an error marker; columns 3 to 5 and 7 stay
                // empty.
                if ((person = examination.getPerson()) != null) {
                    sheet.writeLabel(2, rowNumber, person.getSurname());
                    sheet.writeLabel(3, rowNumber, person.getName());
                    if (person.getPatronymic() != null) {
                        sheet.writeLabel(4, rowNumber, person.getPatronymic());
                    }
                    if (person.getDateBirth() != null) {
                        sheet.writeLabel(5, rowNumber, df.format(person.getDateBirth()));
                    } else {
                        sheet.writeLabel(5, rowNumber, "");
                    }
                } else {
                    sheet.writeLabel(2, rowNumber, "null - ошибка");
                }
                sheet.writeLabel(6, rowNumber, Integer.toString(examination.getAge()));
                if (person != null) {
                    sheet.writeLabel(7, rowNumber, ExaminationUtils2.getSexLabel(person.getSex()));
                }
                // The factor text is trimmed before writing so padding from the list does not
                // reach the cell.
                s = ExaminationUtils2.getFactorsList(examination);
                sheet.writeLabel(8, rowNumber, s.trim());
                // Writes an empty label into every cost column so the row has a cell in each
                // column even where no charge lands.
                for (int i2 = 9; i2 <= 73; ++i2) {
                    sheet.writeLabel(i2, rowNumber, "");
                }
                // Maps a study id to the sheet column for its cost; ids not in the map are never
                // exported.
                Map<Integer, Integer> studyToCellMap = new HashMap<Integer, Integer>();
                studyToCellMap.put(196609, 69);
                studyToCellMap.put(196610, 62);
                studyToCellMap.put(196611, 61);
                studyToCellMap.put(196612, 19);
                studyToCellMap.put(196614, 10);
                studyToCellMap.put(196615, 48);
                studyToCellMap.put(196617, 15);
                studyToCellMap.put(196618, 18);
                studyToCellMap.put(196620, 68);
                studyToCellMap.put(196621, 70);
                studyToCellMap.put(196622, 59);
                studyToCellMap.put(196623, 60);
                studyToCellMap.put(196624, 25);
                studyToCellMap.put(196625, 17);
                studyToCellMap.put(196626, 58);
                studyToCellMap.put(196627, 72);
                studyToCellMap.put(196628, 66);
                studyToCellMap.put(196629, 47);
                studyToCellMap.put(196630, 64);
                studyToCellMap.put(196631, 40);
                studyToCellMap.put(196632, 71);
                studyToCellMap.put(196633, 39);
                studyToCellMap.put(196634, 44);
                studyToCellMap.put(196635, 31);
                studyToCellMap.put(196636, 63);
                studyToCellMap.put(196637, 65);
                studyToCellMap.put(196638, 24);
                studyToCellMap.put(196639, 46);
                studyToCellMap.put(196644, 16);
                studyToCellMap.put(196652, 11);
                studyToCellMap.put(196653, 26);
                studyToCellMap.put(196654, 12);
                studyToCellMap.put(196657, 29);
                studyToCellMap.put(196661, 41);
                studyToCellMap.put(196662, 43);
                studyToCellMap.put(196663, 42);
                studyToCellMap.put(196665, 30);
                studyToCellMap.put(196666, 14);
                studyToCellMap.put(196667, 13);
                studyToCellMap.put(196668, 23);
                studyToCellMap.put(196669, 22);
                studyToCellMap.put(196671, 50);
                studyToCellMap.put(196673, 33);
                studyToCellMap.put(196674, 35);
                studyToCellMap.put(196675, 34);
                studyToCellMap.put(196676, 36);
                studyToCellMap.put(196679, 32);
                studyToCellMap.put(196682, 45);
                studyToCellMap.put(196683, 49);
                studyToCellMap.put(196684, 67);
                studyToCellMap.put(196685, 57);
                studyToCellMap.put(196686, 55);
                studyToCellMap.put(196687, 37);

                studyToCellMap.put(196672, 35);
                // Computed once per examination, before the study loop, because only the
                // fluorography branch needs it.
                boolean twoViewXray = isTwoViewChestXray(examination);

                ExamTableUtil.PersonStudyTableRow row;
                int studyId;
                List<ExamTableUtil.PersonStudyTableRow> studies = studyCharges(examination, priceList);
                for (ExamTableUtil.PersonStudyTableRow str : studies) {
                    row = str;
                    studyId = row.personStudy.getStudy().getId();
                    PersonStudy perStudy = row.personStudy;
                    // A study is written only when its id has a column and the price row has a
                    // cost; otherwise it is silently dropped.
                    if (studyToCellMap.get(studyId) != null && row.cost != null) {
                        // fluorography is skipped when a two-view chest X-ray already covers it
                        if (!perStudy.getStudy().getStudy().equals("флюорография")) {
                            sheet.writeFloat(
                                    (studyToCellMap.get(studyId)),
                                    rowNumber,
                                    row.cost,
                                    createCellFormat());
                        } else if (!twoViewXray) {
                            sheet.writeFloat(
                                    (studyToCellMap.get(studyId)),
                                    rowNumber,
                                    row.cost,
                                    createCellFormat());
                        }
                    }
                }

                // Maps a specialist id to its cost column, handled by the same rule as studies.
                Map<Integer, Integer> specToCellMap = new HashMap<Integer, Integer>();
                ExamTableUtil.PersonSpecTableRow spec;
                specToCellMap.put(229376, 54);
                specToCellMap.put(229377, 51);
                specToCellMap.put(229378, 53);
                specToCellMap.put(229379, 52);
                specToCellMap.put(229380, 38);
                specToCellMap.put(229382, 21);
                specToCellMap.put(229383, 9);
                specToCellMap.put(229385, 20);
                specToCellMap.put(229386, 28);
                specToCellMap.put(229388, 27);
                specToCellMap.put(229389, 56);
                List<ExamTableUtil.PersonSpecTableRow> specs = specialistCharges(examination, priceList);
                int specialistId;
                for (ExamTableUtil.PersonSpecTableRow str : specs) {
                    spec = str;
                    specialistId = spec.personSpec.getSpecialist().getId();
                    if (specToCellMap.get((specialistId)) != null && spec.cost != null) {
                        sheet.writeFloat(
                                (specToCellMap.get((specialistId))),
                                rowNumber,
                                spec.cost,
                                createCellFormat());
                    }
                }

                // Totals the row in column 73; for row 5 the formula text is SUM(I5:BT5).
                sheet.writeFormula(73, rowNumber, "SUM(I" + rowNumber + ":BT" + rowNumber + ")", createCellFormat());

                rowNumber++;
                itemNumber++;

                // Cancellation takes effect only after the current row is complete, and that row's
                // index is not published.
                if (progress.cancelled) {
                    break;
                }

                // Publishes the 0-based index, so the dialog trails the finished row count by one.
                publish(i);
            }
            return null;
        }
    }

    /**
     * Orders examinations by surname ignoring case; if either examination or its person is null
     * the pair counts as equal.
     */
    final class SurnameComparator implements Comparator {

        @Override
        public final int compare(final Object o, final Object o1) {
            Examination pc = (Examination) o;
            Examination pc1 = (Examination) o1;

            if (pc != null && pc.getPerson() != null && pc1 != null && pc1.getPerson() != null) {
                return pc.getPerson().getSurname().compareToIgnoreCase(pc1.getPerson().getSurname());
            } else {
                return 0;
            }
        }
    }
}
