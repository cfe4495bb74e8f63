/*
 * Fills the passageList.udx template for one examination through the PrepareData interface, which
 * is shared by the preview dialog and the direct printer. The table has three parallel columns: a
 * running number, a name and a result date. Specialists come first, sorted by name, then studies,
 * sorted by name. After the table come the patient, company, examination and date fields, and a QR
 * image. The QR image carries a comma-separated summary built by createSimpleQrCodeData. Its
 * conclusion part is added only when a give date exists.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;

/**
 * Passage list for one examination: previewExamination opens a preview, and printExamination prints
 * straight to a printer.
 */
public final class PassageListPrinter implements ExamTableUtil.ExamPrinter {
	
	/**
	 * Owner window for the preview dialog.
	 */
	private final JFrame parent;
	
	public PassageListPrinter(final JFrame parent) {
		super();
		this.parent = parent;
	}
	
	@Override
	public final void previewExamination(Examination examination) {
    	URL url = this.getClass().getResource("/examinations302/res/passageList.udx");
        PreviewManagerDialog previewManager;
        // The dialog is configured before it is filled, and start runs only after all fields are
        // set.
        ReportHelper.configurePreviewSmall(previewManager = new PreviewManagerDialog(parent, url));
        this.fillPassageData(previewManager, examination);
        previewManager.start();
	}

	@Override
	public final void printExamination(Examination examination,
			String printerName) {
    	URL url = this.getClass().getResource("/examinations302/res/passageList.udx");
        final SimplePrint previewManager = new SimplePrint(url);
        // With a null name SimplePrint keeps its own default printer.
        if (printerName != null) {
        	previewManager.setDefaultPrinter(printerName);
        }
        this.fillPassageData(previewManager, examination);
        previewManager.printAllPage();
	}
	
    private void fillPassageData(PrepareData pp, Examination examination) {
        pp.clearDynamicFields();
        // The counter runs across both loops, so numbering continues. With 3 specialists the first
        // study is numbered 4. The three lists stay index-aligned and become columns 1_1, 1_2 and
        // 1_3.
        int i = 1;
    	List<String> list1 = new ArrayList<String>();
    	List<String> list2 = new ArrayList<String>();
    	List<String> list3 = new ArrayList<String>();
    	List<PersonSpec> listSpec;
    	// The list returned by getListPersonSpec is sorted in place rather than copied.
    	Collections.sort(listSpec = examination.getListPersonSpec(), new ReportHelper.SpecNameComparator());
    	for (PersonSpec ps: listSpec) {
			list1.add(Integer.toString(i));
			list2.add(ps.getSpecName());
			// A missing result date becomes an empty cell, not an error.
			list3.add(formatDate(ps.getDateResult()));
			i++;
		}
    	List<PersonStudy> listStudy;
    	Collections.sort(listStudy = examination.getListPersonStudy(), new ReportHelper.StudyNameComparator());
    	for (PersonStudy ps: listStudy) {
			list1.add(Integer.toString(i));
			list2.add(ps.getStudyName());
			list3.add(formatDate(ps.getDateResult()));
			i++;
    	}
    	pp.setTextList("1_1", list1);
    	pp.setTextList("1_2", list2);
    	pp.setTextList("1_3", list3);
    	Person p = examination.getPerson();
    	pp.setText("DATE_BEGIN", formatDate(examination.getDateIssued()));
    	pp.setText("DATE_END", formatDate(examination.getDateGive()));
        pp.setText("PATIENT", ExaminationUtils2.getFullName(p.getSurname(), p.getName(), p.getPatronymic()));
        pp.setText("SHORT_NAME", ExaminationUtils2.getAbbreviatedName(p.getSurname(), p.getName(), p.getPatronymic()));
        ReportHelper.setPrepDateField(pp, "DATE_BIRTH", p.getDateBirth());
        ReportHelper.setOptionalPrepText(pp, "POST", examination.getProfession());
        pp.setText("COMPANY", examination.getRegisterExaminations().getCompany().getCompanyName());
        pp.setText("TYPE", ExaminationUtils2.capitalize(ExaminationUtils2.getTypeDirectionLabel(examination)) + " медицинский осмотр");
        pp.setText("FACTORS", ExaminationUtils2.getFactorsList(examination));
        ReportHelper.setOptionalPrepText(pp, "NUMBER", examination.getNumberSt());
        ReportHelper.setOptionalPrepText(pp, "HOSPITAL", ExaminationUtils2.getCorporateName());
        ReportHelper.setOptionalPrepText(pp, "BOSS", examination.getProfpatolog());
        ReportHelper.setPrepDateField(pp, "DATE", new Date());
        // QR-код
        pp.setImage(QrCodeImage.createQrImage(createSimpleQrCodeData(examination)), 465, 2, 130, 130);
    }

    /**
     * Produces text such as "name, birth date, company, preliminary examination, factors". When a
     * give date exists, ", conclusion date: result" is appended.
     */
    private String createSimpleQrCodeData(final Examination examination) {
        final StringBuilder builder = new StringBuilder();
        final Person person = examination.getPerson();
        builder.append(ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic())).append(", ");
        final DateFormat dateInstance = DateFormat.getDateInstance();
        builder.append(formatDate(person.getDateBirth())).append(", ");
        builder.append(examination.getRegisterExaminations().getCompany().getCompanyName()).append(", ");
        final Integer typeDirection = examination.getTypeDirection();
        // A null or 0 direction type gives the preliminary label; any other value gives the
        // periodic one.
        builder.append(typeDirection != null && typeDirection.intValue() != 0
                ? "периодический осмотр"
                : "предварительный осмотр")
                .append(", ");
        builder.append(ExaminationPrinter.getFactorsText(examination));
        if (examination.getDateGive() != null) {
            builder.append(", ");
            // The result text carries a trailing space and may be empty when the result code is
            // unknown.
            builder.append("заключение ").append(dateInstance.format(examination.getDateGive())).append(": ")
                    .append(getExamResultText(examination));
        }
        return builder.toString();
    }

    // Текст заключения в зависимости от пола пациента
    private static String getExamResultText(final Examination examination) {
        if (examination.getExamResult() == null) {
            return "";
        }
        // Sex 0 selects the masculine wording and any other value the feminine. Result codes 0 to
        // 2 map to fit, temporarily unfit and permanently unfit; other codes give an empty string.
        if (examination.getPerson().getSex().intValue() == 0) {
            switch (examination.getExamResult()) {
                case 0:
                    return "Годен ";
                case 1:
                    return "Временно профнепригоден ";
                case 2:
                    return "Постоянно профнепригоден ";
                default:
                    return "";
            }
        }
        switch (examination.getExamResult()) {
            case 0:
                return "Годна ";
            case 1:
                return "Временно профнепригодна ";
            case 2:
                return "Постоянно профнепригодна ";
            default:
                return "";
        }
    }

	/**
	 * Null dates print as an empty string in the default date style.
	 */
	private static String formatDate(final Date date) {
		return date == null ? "" : DateFormat.getDateInstance().format(date);
	}
	
}
