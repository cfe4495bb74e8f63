/*
 * Builds a cost report for a list of examinations, with one sheet row per examination starting at
 * row 5. Columns 1 to 8 hold personal data, then come one column per specialist and per study
 * found across all examinations, and a last column sums them. ReportExportWorker makes three
 * background passes: it collects the distinct specialists, then the distinct studies, sorts each
 * by name to assign columns, writes header row 4 and then fills the data rows through writeRow.
 * writeRow costs each entry through the prices field and the table row classes. The writer, file
 * and prices fields are not set here and must be assigned before the worker runs.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.Specialist;
import examinations302.entities.Study;

import java.awt.Window;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

import unnamed.ExamTableUtil.PersonSpecTableRow;
import unnamed.ExamTableUtil.PersonStudyTableRow;

public class ReportExporter {

    ExcelWriter writer;
    final Window owner;
    final ExcelFileHelper fileChooser;
    File file;
    /**
     * The price list writeRow uses to cost the study and specialist entries of every examination.
     */
    PriceList prices;

    public ReportExporter(Window owner) {
        this.owner = owner;
        fileChooser = new ExcelFileHelper(owner);
    }

    /**
     * Wraps each entry of the first list from ExaminationSorter.sortedSpecs in a
     * PersonSpecTableRow costed from the given price list. A null cost on a row later means no
     * cell is written for it.
     */
    private List<PersonSpecTableRow> buildSpecialistRows(Examination exam, PriceList priceList) {
        List<PersonSpecTableRow> rows = new ArrayList<PersonSpecTableRow>();
        PersonSpecTableRow row;
        List<PersonSpec> specList = ExaminationSorter.sortedSpecs(exam).first;
        for (PersonSpec personSpec : specList) {
            row = new PersonSpecTableRow(personSpec, priceList);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Builds a new format on each call: dark red 10-point Times, centred both ways, thin border,
     * rose background and wrapped text. It is used for every cost cell and the total. Errors are
     * logged, and the format is still returned.
     */
    private WritableCellFormat createCellFormat() {
        WritableFont font = new WritableFont(WritableFont.TIMES, 10, WritableFont.NO_BOLD);
        try {
            font.setColour(Colour.DARK_RED);
        } catch (WriteException ex) {
            Logger.getLogger(ReportExporter.class.getName()).log(Level.SEVERE, null, ex);
        }
        WritableCellFormat cellFormat = new WritableCellFormat(font);
        try {
            cellFormat.setAlignment(Alignment.CENTRE);
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            cellFormat.setBackground(Colour.ROSE);
            cellFormat.setWrap(true);
        } catch (WriteException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, getClass().getName(), ex);
        }
        return cellFormat;
    }

    // Specialist columns always begin at column 9.
    private Map<Integer, Integer> mapSpecialistColumns(List<Specialist> specs, int start) {
        int c = 0;
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (Iterator<Specialist> it = specs.iterator(); it.hasNext(); c++) {
            Specialist spec = it.next();
            // The column is 9 plus the position in the sorted list; for example, three specialists
            // get columns 9, 10 and 11.
            map.put(spec.getId(), 9 + c);
        }
        return map;
    }

    /**
     * Assigns consecutive columns from start, in list order. Example: with 3 specialists start is
     * 12, so two sorted studies get columns 12 and 13.
     */
    private Map<Integer, Integer> mapStudyColumns(List<Study> studies, int start) {
        int c = 0;
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (Iterator<Study> it = studies.iterator(); it.hasNext(); c++) {
            Study study = it.next();
            map.put(study.getId(), start + c);
        }
        return map;
    }

    /**
     * r is the sheet row, n the running number shown in column 1, and lastCol the total column
     * found by writeHeaders.
     */
    private void writeRow(int r, int lastCol, int n, Examination exam, Map<Integer, Integer> studyCols,
            Map<Integer, Integer> specCols) {
        Person person;
        try {
            // Sets a fixed height for the row. A RowsExceededException is logged and the row is
            // still filled.
            writer.sheet.setRowView(r, 420);
        } catch (RowsExceededException ex) {
            Logger.getLogger(ReportExporter.class.getName()).log(Level.SEVERE, null, ex);
        }

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        writer.writeLabel(1, r, Integer.toString(n));
        // Without a person, only column 2 gets the error marker; the name, patronymic, birth date
        // and sex cells are skipped. A null patronymic also leaves column 4 unwritten.
        if ((person = exam.getPerson()) != null) {
            writer.writeLabel(2, r, person.getSurname());
            writer.writeLabel(3, r, person.getName());
            if (person.getPatronymic() != null) {
                writer.writeLabel(4, r, person.getPatronymic());
            }
            if (person.getDateBirth() != null) {
                writer.writeLabel(5, r, dateFormat.format(person.getDateBirth()));
            } else {
                writer.writeLabel(5, r, "");
            }
        } else {
            writer.writeLabel(2, r, "null - ошибка");
        }
        writer.writeLabel(6, r, Integer.toString(exam.getAge()));
        if (person != null) {
            writer.writeLabel(7, r, ExaminationUtils2.getSexLabel(person.getSex()));
        }
        writer.writeLabel(8, r, ExaminationUtils2.getFactorsList(exam).trim());
        // Every cost column and the total column first get an empty label, so cells with no cost
        // still exist. Costs and the formula below overwrite these.
        for (int col = 9; col <= lastCol; col++) {
            writer.writeLabel(col, r, "");
        }
        PriceList pList = prices;
        PersonStudyTableRow studyRow;
        PersonSpecTableRow specRow;
        List<PersonStudyTableRow> studies = new ArrayList<PersonStudyTableRow>();
        for (PersonStudy pStudy : ExaminationSorter.sortedStudies(exam).first) {
            studyRow = new PersonStudyTableRow(pStudy, pList);
            studies.add(studyRow);
        }
        for (Iterator<PersonStudyTableRow> it = studies.iterator(); it.hasNext();) {
            studyRow = it.next();
            int id = studyRow.personStudy.getStudy().getId();
            // A cost is written only when the study has a column and its row carries a cost. Ids
            // missing from the map are skipped, which can happen when a collection pass was cut
            // short by cancellation.
            if (studyCols.get(id) != null) {
                if (studyRow.cost != null) {
                    int col = studyCols.get(id);
                    writer.writeFloat(col, r, studyRow.cost, createCellFormat());
                }
            }
        }
        List<PersonSpecTableRow> specs = buildSpecialistRows(exam, prices);
        for (Iterator<PersonSpecTableRow> it = specs.iterator(); it.hasNext();) {
            specRow = it.next();
            int id = specRow.personSpec.getSpecialist().getId();
            if (specCols.get(id) != null) {
                if (specRow.cost != null) {
                    int col = specCols.get(id);
                    writer.writeFloat(col, r, specRow.cost, createCellFormat());
                }
            }
        }

        // The SUM range covers column 9 through lastCol - 1 on this row, which is every specialist
        // and study column. Example: lastCol 14 sums columns 9 to 13.
        String ref = ExaminationUtils2.getColumnLetters(9) + r + ":" + ExaminationUtils2.getColumnLetters(lastCol - 1) + r;
        writer.writeFormula(lastCol, r, "SUM(" + ref + ")", createCellFormat());
    }

    /**
     * Holds state between the passes. specCols and studyCols come from the collection passes and
     * lastColumn from writeHeaders, and writeRow needs all of them.
     */
    final class ReportExportWorker extends SwingWorker {

        final ProgressDialog progress;
        private final List<Examination> exams;
        private int number;
        private int row;
        private int lastColumn;
        private Map<Integer, Integer> studyCols;
        private Map<Integer, Integer> specCols;

        public ReportExportWorker(List<Examination> exams) {
            this.progress = new ProgressDialog(owner);
            this.exams = exams;
            // Three steps per examination, one in each pass.
            progress.startProgress(exams.size() * 3);
        }

        /**
         * Header row 4 lists specialists and then studies from column 9, in the same order as the
         * column maps, so each heading sits above its cost column. lastColumn becomes the first
         * column after them and gets "ИТОГО". Example: 3 specialists and 2 studies put headings in
         * 9 to 13 and give lastColumn 14.
         */
        private void writeHeaders(List<Specialist> specs, List<Study> studies) {
            int i = 0;
            for (Specialist spec : specs) {
                writer.writeLabel(i + 9, 4, ExaminationUtils2.capitalize(spec.getSpec()));
                i++;
            }
            for (Study study : studies) {
                writer.writeLabel(i + 9, 4, ExaminationUtils2.capitalize(study.getStudy()));
                i++;
            }
            lastColumn = i + 9;
            writer.writeLabel(lastColumn, 4, "ИТОГО");
        }

        @Override
        protected final void process(List chunks) {
            for (Integer row : (List<Integer>) chunks) {
                progress.setProgress(row);
            }
        }

        @Override
        protected final void done() {
            // get() runs before the dialog is disposed. failed becomes true only on an
            // ExecutionException, whose cause is printed.
            boolean failed = false;
            try {
                get();
            } catch (ExecutionException exe) {
                exe.getCause().printStackTrace();
                failed = true;
            } catch (InterruptedException ex) {
                ex.getCause().printStackTrace();
            }
            progress.dispose();
            // Cancellation takes precedence over failure, and only a run that is neither cancelled
            // nor failed is saved.
            if (progress.cancelled) {
                SUtil.Msgbox(owner, "Операция прервана пользователем");
            } else if (failed) {
                SUtil.Msgbox(owner, "Ошибка при экспорте данных");
            } else {
                writer.save();
                int option = SUtil.Msgbox(owner, "Данные экспортированы в файл успешно. Открыть файл?", "Информация",
                        4, new String[]{"ОК", "Отмена"});
                if (option == 1) {
                    fileChooser.openInExcel(file);
                }
            }
        }

        @Override
        protected final Object doInBackground() throws Exception {
            // cur keeps counting across all three passes, so progress climbs toward exams.size() *
            // 3. A cancellation in one pass breaks only that loop; each later loop checks the flag
            // again.
            int cur = 0;
            Examination exam;

            // Distinctness follows the entities' equals and hashCode. The sort afterwards gives a
            // column order that does not depend on set iteration.
            Set<Specialist> specSet = new HashSet<Specialist>();
            for (Iterator<Examination> it = exams.iterator(); it.hasNext(); cur++) {
                exam = it.next();
                for (PersonSpec pSpec : exam.getListPersonSpec()) {
                    specSet.add(pSpec.getSpecialist());
                }
                if (progress.cancelled) {
                    break;
                }
                publish(cur);
            }
            List<Specialist> specList = new ArrayList<Specialist>(specSet);
            Collections.sort(specList, new SpecialistComparator());
            specCols = mapSpecialistColumns(specList, 9);

            Set<Study> studySet = new HashSet<Study>();
            for (Iterator<Examination> it = exams.iterator(); it.hasNext(); cur++) {
                exam = it.next();
                for (PersonStudy pStudy : exam.getListPersonStudy()) {
                    studySet.add(pStudy.getStudy());
                }
                if (progress.cancelled) {
                    break;
                }
                publish(cur);
            }
            List<Study> studyList = new ArrayList<Study>(studySet);
            Collections.sort(studyList, new StudyComparator());
            // Study columns start right after the last specialist column.
            studyCols = mapStudyColumns(studyList, 9 + specList.size());

            writeHeaders(specList, studyList);
            row = 5;
            number = 1;
            for (int i = 0; i < exams.size(); i++) {
                exam = exams.get(i);
                writeRow(row, lastColumn, number, exam, studyCols, specCols);

                row++;
                number++;

                if (progress.cancelled) {
                    break;
                }
                // Here cur is published before it is incremented, while the first two passes
                // increment it in the loop header.
                publish(cur);
                cur++;
            }
            return null;
        }
    }

    /**
     * Orders studies by name, ignoring case, which fixes the order of the study columns.
     */
    final class StudyComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
            Study r1 = (Study) o1;
            Study r2 = (Study) o2;
            return r1.getStudy().compareToIgnoreCase(r2.getStudy());
        }
    }

    final class SpecialistComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
            Specialist r1 = (Specialist) o1;
            Specialist r2 = (Specialist) o2;
            return r1.getSpec().compareToIgnoreCase(r2.getSpec());
        }
    }

    /**
     * Orders examinations by surname, ignoring case. When either examination or its person is
     * null, the pair compares as equal.
     */
    final class SurnameComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
            Examination r1 = (Examination) o1;
            Examination r2 = (Examination) o2;
            if (r1 != null && r1.getPerson() != null && r2 != null && r2.getPerson() != null) {
                return r1.getPerson().getSurname().compareToIgnoreCase(r2.getPerson().getSurname());
            }
            return 0;
        }
    }
}
