/*
 * Fills and shows, or prints, the second part of an examination passport from one Examination,
 * using the passport_part2.udx template. Preview builds a frame-owned dialog and prints nothing;
 * printing builds a SimplePrint, optionally targeted at a named printer. Both pass their report
 * object to fillReport, which sets the diagnostic study rows, the header number, the health group,
 * the occupational pathologist, the result line and the conclusion, and only afterwards do they
 * call start or printAllPage.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.PersonStudy;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;

public final class PassportPart2Printer implements ExamTableUtil.ExamPrinter {
    private final JFrame frame;

    public PassportPart2Printer(JFrame parent) {
        frame = parent;
    }

    @Override
    public final void previewExamination(Examination _tableExam) {
        URL passportTemplateURL = this.getClass().getResource("/examinations302/res/passport_part2.udx");
        {   // show Preview Dialog
            PreviewManagerDialog previewManager;
            // The dialog is configured and filled before start, so it opens complete.
            ReportHelper.configurePreviewSmall(previewManager = new PreviewManagerDialog(frame, passportTemplateURL));
            fillReport(previewManager, _tableExam);
            previewManager.start();
        }
    }

    @Override
    public final void printExamination(Examination _tableExam, String printerName) {
        URL passportTemplateURL = this.getClass().getResource("/examinations302/res/passport_part2.udx");
        SimplePrint previewManager = new SimplePrint(passportTemplateURL);
        // A null printerName leaves SimplePrint's own printer choice in place.
        if (printerName != null) {
            previewManager.setDefaultPrinter(printerName);
        }
        fillReport(previewManager, _tableExam);
        previewManager.printAllPage();
    }

    /**
     * блок с заполнением
     */
    private void fillReport(final PrepareData previewManager, Examination _tableExam) {
        previewManager.clearDynamicFields();
        // данные по диагностическим исследованиям
        List<String> studyNameList = new ArrayList<>();
        List<String> studyTypeResultList = new ArrayList<>();
        List<String> studyDateList = new ArrayList<>();
        List<String> studyResultList = new ArrayList<>();
        List<PersonStudy> studyList = _tableExam.getListPersonStudy();
        // The study list is sorted in place by study name, and the rows below follow that order.
        Collections.sort(studyList, new ReportHelper.StudyNameComparator());
        for (PersonStudy personStudy : studyList) {
            // A null optional flag counts as not optional; optional studies get a leading "*".
            if (personStudy.getOptional() != null && personStudy.getOptional()) {
                studyNameList.add("*" + personStudy.getStudyName());
            } else {
                studyNameList.add(personStudy.getStudyName());
            }
            // Missing dates give an empty cell, keeping one entry per study in the date list.
            if (personStudy.getDateResult() != null) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                studyDateList.add(df.format(personStudy.getDateResult()));
            } else {
                studyDateList.add("");
            }

            String resultValue;
            // A null result value is written as "", so the result list also has one entry per
            // study.
            if (personStudy.getResultValue() != null) {
                resultValue = personStudy.getResultValue();
                studyResultList.add(resultValue);
            } else {
                resultValue = "";
                studyResultList.add(resultValue);
            }
        }

        previewManager.setTextList("STUDY_NAME", studyNameList);
        previewManager.setTextList("STUDY_RESULT", studyResultList);
        previewManager.setTextList("STUDY_DATE", studyDateList);
        previewManager.setTextList("STUDY_TYPE", studyTypeResultList);

        // блок заголовка
        ReportHelper.setOptionalPrepText(previewManager, "NUMBER", _tableExam.getNumberSt());

        String strGroup;
        Integer helthGroup = _tableExam.getHelthGroup();
        // Codes 0 to 4 map to health groups 1 to 5, e.g. 2 gives HEALTH_GROUP_3. Any other code,
        // or null, prints an empty field.
        if (helthGroup != null) {
            switch (helthGroup) {
                case 0:
                    strGroup = ExaminationUtils2.HEALTH_GROUP_1.stringValue;
                    break;
                case 1:
                    strGroup = ExaminationUtils2.HEALTH_GROUP_2.stringValue;
                    break;
                case 2:
                    strGroup = ExaminationUtils2.HEALTH_GROUP_3.stringValue;
                    break;
                case 3:
                    strGroup = ExaminationUtils2.HEALTH_GROUP_4.stringValue;
                    break;
                case 4:
                    strGroup = ExaminationUtils2.HEALTH_GROUP_5.stringValue;
                    break;
                default:
                    strGroup = "";
                    break;
            }
        } else {
            strGroup = "";
        }
        previewManager.setText("HELTH_GROUP", strGroup);

        ReportHelper.setOptionalPrepText(previewManager, "PROFPATOLOG", _tableExam.getProfpatolog());
        // The exam result and the conclusion text are both worked out by ReportHelper from this
        // examination.
        ReportHelper.setResultLine(previewManager, _tableExam.getExamResult());
        ReportHelper.setOptionalPrepText(previewManager, "RECOMEND", ReportHelper.getConclusionText(_tableExam));


    }
}
