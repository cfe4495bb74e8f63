/*
 * Fills the examination result report and either previews it or sends it to a printer. Settings
 * read through ExaminationDao on every call decide the layout. PRINT_RESULT_A5 selects the
 * template, the preview size, plain or HTML factor text and the QR code position. PRINT_A5_TWO
 * picks between the two A5 templates, while other flags switch the order reference, next-exam
 * date, factors in the result text and the QR code. Both entry points create the report, run
 * fillResultFields, then start the preview or print all pages.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;

import java.net.URL;
import java.text.DateFormat;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;

/**
 * Fills the result report template and either shows it in a preview dialog (previewExamination) or
 * sends it straight to a printer (printExamination).
 */
public final class ExaminationResultPrinter implements ExamTableUtil.ExamPrinter {

	/**
	 * Parent window for the preview dialog only.
	 */
	private final JFrame frame;

	public ExaminationResultPrinter(JFrame parent) {
		frame = parent;
	}


	@Override
	public final void previewExamination(Examination exam) {

		URL res = templateUrl();

		final PreviewManagerDialog pm = new PreviewManagerDialog(frame, res);
		// Boolean.parseBoolean is true only for "true" in any letter case, so a missing setting,
		// which defaults to "FALSE", or any other text means false.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE"))) {
			ReportHelper.configurePreviewWide(pm);
		} else {
			ReportHelper.configurePreviewSmall(pm);
		}

		fillResultFields(pm, exam);

		pm.start();

	}

	@Override
	public final void printExamination(Examination exam, String usePrinter) {

		final URL res = templateUrl();
		final SimplePrint pm = new SimplePrint(res);
		if (usePrinter != null) {
			pm.setDefaultPrinter(usePrinter);
		}

		fillResultFields(pm, exam);

		pm.printAllPage();
	}

	/**
	 * A5 off gives result_29 whatever PRINT_A5_TWO says; A5 on with PRINT_A5_TWO on gives the
	 * _29_2 file; A5 on alone gives the one-page _29 file.
	 */
	private URL templateUrl() {
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE"))) {
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_A5_TWO", "FALSE"))) {
				return getClass().getResource("/examinations302/res/result_a5_one_page_29_2.udx");
			}
			return getClass().getResource("/examinations302/res/result_a5_one_page_29.udx");
		}
		return getClass().getResource("/examinations302/res/result_29.udx");
	}

	private void fillResultFields(final PrepareData pm, Examination exam) {

		pm.clearDynamicFields();

		//Шапка
		pm.setText("HOSPITAL", ReportHelper.getFullAddress());
		pm.setText("OGRN", ExaminationDao.getAnyDataTextOrDefault("OGRN", ""));

		Person p = exam.getPerson();
		String fio = ExaminationUtils2.getFullName(p.getSurname(), p.getName(), p.getPatronymic());

		pm.setText("SURNAME", fio);
		ReportHelper.setPrepDateField(pm, "DATE_BIRTH", p.getDateBirth());
		pm.setText("SEX", ReportHelper.getGenderFull(p.getSex()));

		pm.setText("COMPANY", exam.getRegisterExaminations().getCompany().getCompanyName());

		ReportHelper.setOptionalPrepText(pm, "SUBDIVISION", exam.getSubdivision());
		ReportHelper.setOptionalPrepText(pm, "PROFESSION", exam.getProfession());
		pm.setText("HEALTH_GROUP", ReportHelper.getStatusLabel(exam.getHelthGroup()));

		// The default here is "TRUE", so the order text is printed unless the setting holds some
		// other value.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("LINK_TO_ORDER", "TRUE"))) {
			final String orderText = "Приказ Минздрава России\nот 28.01.2021 № 29н";
			pm.setText("ORDER", orderText);
		}

		// When enabled, the first band is expanded with its label and the second is expanded only
		// if a next exam date exists; when disabled, both are collapsed.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_NEXT_DATE_EXAM", "false"))) {
			pm.setExpansion("NEXT_EXAM_1", true);
			final String text1 = "Очередной периодический медицинский осмотр: ";
			pm.setText("NEXT_EXAM_1", text1);
			if (exam.getDateNextExam() != null) {
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
				pm.setExpansion("NEXT_EXAM_2", true);
				pm.setText("NEXT_EXAM_2", df.format(exam.getDateNextExam()));
			}
		} else {
			pm.setExpansion("NEXT_EXAM_1", false);
			pm.setExpansion("NEXT_EXAM_2", false);
		}

		// A5 gets comma-separated plain text; the other layout gets HTML with bold factor ids.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE"))) {
			pm.setText("FACTORS", factorsText(exam) );
		} else {
			pm.setText("FACTORS", factorsHtml(exam) );
		}

		//Тип осмотра
		showTypeLine(pm, "TYPE_", exam.getTypeDirection());
		showTypeLine(pm, "TYPE2_", exam.getTypeDirection());

		final String prof = exam.getProfpatolog();
		ReportHelper.setOptionalPrepText(pm, "PROFPATOLOG", prof);

		//Дата выдачи
		ReportHelper.setDateParts(pm, "ISSUED_DATE_", exam.getDateGive(), false);

		//Текст результата
		setResultText(pm, exam);

		// The QR image uses a different position and size for the A5 layout than for the other
		// layout.
		if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_QR_CODE", "FALSE"))) {
			if (Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_RESULT_A5", "FALSE"))) {
				pm.setImage(QrCodeImage.createQrImage(buildQrText(exam)), 730, 2, 110, 110);
			} else {
				pm.setImage(QrCodeImage.createQrImage(buildQrText(exam)), 465, 2, 130, 130);
			}
		}

		// Called last, after all fields are set.
		ReportHelper.applyTitleVariant(pm);
	}

	private static void setResultText(PrepareData pm, Examination exam) {

		// A null result clears the text; codes 0, 1 and 2 set it, and any other code leaves RESULT
		// unset.
		if (exam.getExamResult() == null) {
			pm.setText("RESULT", "");
			return;
		}

		// Factor lists are added only when this flag is true and only for codes 1 and 2.
		final boolean resAddFactors = Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("RESULT_ADD_FACTORS", "false"));

		switch (exam.getExamResult()) {
		case 0: {
			final String result = "не выявлены";
			pm.setText("RESULT", result);
			break;
		}

		case 1: {
			String text;
			if (resAddFactors && !ExaminationUtils2.getTempDisabilityFactors(exam).isEmpty()) {
				text = "выявлены к следующим факторам: " + ExaminationUtils2.getTempDisabilityFactors(exam);
			} else {
				text = "выявлены";
			}
			pm.setText("RESULT", text);
			break;
		}

		case 2: {
			String text;
			if (resAddFactors && !ExaminationUtils2.getPermanentDisabilityFactors(exam).isEmpty()) {
				text = "выявлены к следующим факторам: " + ExaminationUtils2.getPermanentDisabilityFactors(exam);
			} else {
				text = "выявлены";
			}
			pm.setText("RESULT", text);
			break;
		}

		default:
			break;
		}
	}

	// Показывает строку шаблона для типа осмотра
	private static String showTypeLine(PrepareData pm, String var, Integer value) {
		if (value != null) {
			switch (value) {
			case 0: pm.setLineVisible(var + "0", true); break;
			case 1: pm.setLineVisible(var + "1", true); break;
			}
		}
		return "";
	}

	/**
	 * Null and 0 give the preliminary label; every other value gives the periodic one.
	 */
	private static String examTypeLabel(Integer typeDirection) {
		if (typeDirection == null || typeDirection.intValue() == 0) {
			return "предварительный осмотр";
		} else {
			return "периодический осмотр";
		}
	}

	/**
	 * Each entry with a non-null factor becomes bold id, space, HTML description and a line break;
	 * the last five-character break is cut off. With no factors the result is "<html></html>".
	 */
	private static String factorsHtml(Examination exam) {
		final StringBuilder factors = new StringBuilder();
		factors.append("<html>");
		for (ExaminationFactor ef : exam.getFactors()) { //факторы
			if (ef.getFactor() != null) {
				factors.append("<b>");
				factors.append(ef.getFactor().getFactorId());
				factors.append("</b>");
				factors.append(" ").append(ef.getFactor().getFactorDescriptHtml());
				factors.append("<br/>");
			}
		}

		String txtFactors = factors.toString(); //убираем
		if (txtFactors.endsWith("<br/>")) {
			txtFactors = txtFactors.substring(0, txtFactors.length() - 5);
		}
		final String txtFactors1 = txtFactors + "</html>";

		return txtFactors1.trim();
	}

	/**
	 * Joins name, birth date if present, company, type label and factor text with ", ", then adds
	 * the conclusion only when the issue date exists. With no factors the text ends in ", " after
	 * the type label.
	 */
	private String buildQrText(Examination exam) {
		final StringBuilder txt = new StringBuilder();

		Person p = exam.getPerson();
		String fio = ExaminationUtils2.getFullName(p.getSurname(), p.getName(), p.getPatronymic());
		txt.append(fio).append(", ");

		DateFormat df = DateFormat.getDateInstance();
		if (p.getDateBirth() != null) {
			txt.append(df.format(p.getDateBirth())).append(", ");
		}

		txt.append(exam.getRegisterExaminations().getCompany().getCompanyName()).append(", ");

		txt.append(examTypeLabel(exam.getTypeDirection())).append(", ");

		txt.append(factorsText(exam));

		if (exam.getDateGive() != null) {
			txt.append(", ");
			String conc = "заключение ";
			txt.append(conc).append(df.format(exam.getDateGive()));

			txt.append(": ").append(conclusionText(exam));
		}

		return txt.toString();
	}

	/**
	 * Codes 1 and 2 give the same text, while null or an unknown code gives an empty string.
	 */
	private static String conclusionText(Examination exam) {
		if (exam.getExamResult() == null) {
			return "";
		}

		switch (exam.getExamResult()) {
		case 0: return "не выявлены противопоказания";
		case 1: return "выявлены противопоказания";
		case 2: return "выявлены противопоказания";
		default:
			return "";
		}
	}

	/**
	 * Each non-null factor adds "п ", its id and ", "; the trailing separator is removed, so ids
	 * 4.1 and 6 give "п 4.1, п 6".
	 */
	private static String factorsText(Examination exam) {
		final StringBuilder factors = new StringBuilder();
		for (ExaminationFactor ef : exam.getFactors()) { //факторы
			if (ef.getFactor() != null) {
				factors.append("п ").append(ef.getFactor().getFactorId()).append(", ");
			}
		}

		String txtFactors = factors.toString(); //убираем
		if (txtFactors.endsWith(", ")) {
			txtFactors = txtFactors.substring(0, txtFactors.length() - 2);
		}
		return txtFactors.trim();
	}

}
