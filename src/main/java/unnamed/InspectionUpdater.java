/*
 * Seeds the specialist-operator records through ExaminationDao and attaches fixed specialist and
 * study entries to each one. seedSpecialists walks a list of 19 names and saves a new SpecOperator
 * only for names that findSpecOperatorByName does not return, then calls linkSpecialistStudies.
 * That second step looks each operator up again by name, adds entries fetched by numeric ID to its
 * specialist and study collections, and saves it. It therefore depends on the first step having
 * created every record. The class holds no state of its own; everything is read and written
 * through ExaminationDao.
 */
package unnamed;

import examinations302.entities.SpecOperator;

import java.util.ArrayList;
import java.util.List;

public final class InspectionUpdater {

	/**
	 * Builds a new list on each call. Every name that linkSpecialistStudies looks up appears here,
	 * and that is what lets those lookups find a record.
	 */
	private static List<String> specialistNames() {
		List<String> list = new ArrayList<String>();
		list.add("Акушер-гинеколог");
		list.add("Врач по водолазной медицине");
		list.add("Врач УЗИ");
		list.add("Врач функциональной диагностики");
		list.add("Врач-лаборант");
		list.add("Врач-рентгенолог");
		list.add("Дерматовенеролог");
		list.add("Инфекционист");
		list.add("Нарколог");
		list.add("Невролог");
		list.add("Оториноларинголог");
		list.add("Офтальмолог");
		list.add("Психиатр");
		list.add("Психиатр-нарколог");
		list.add("Стоматолог");
		list.add("Терапевт");
		list.add("Уролог");
		list.add("Хирург");
		list.add("Эндоскопист");
		return list;
	}

	/**
	 * Running this twice creates no second record for a name, because creation is skipped whenever
	 * the lookup finds one. The linking step, however, runs on every call.
	 */
	public final void seedSpecialists() {
		for(String spec : specialistNames()) {
			// A null result means no record with this name exists yet. Only then is a new
			// SpecOperator saved, holding just its name.
			if(null == ExaminationDao.findSpecOperatorByName(spec)) {
				SpecOperator specOperator = new SpecOperator();
				specOperator.setSpecName(spec);
				ExaminationDao.saveOrUpdateEntity(specOperator);
			}
		}
		// Runs after the loop so that every name looked up below already has a saved record.
		linkSpecialistStudies();
	}

	/**
	 * Each block follows the same steps: load the operator by name, add specialists through
	 * findSpecialistById and studies through findStudyById, then save. Nothing checks whether an
	 * entry is already present before adding it, so what a repeat run leaves behind depends on how
	 * SpecOperator's collections treat repeats. For example, the block for "Терапевт" adds two
	 * specialists and five studies, while the block for "Психиатр-нарколог" adds nothing and only
	 * saves.
	 */
	private static void linkSpecialistStudies() {

		// The lookup result is used without a null check. seedSpecialists guarantees the record
		// exists before it calls this method.
		SpecOperator specOp = ExaminationDao.findSpecOperatorByName("Акушер-гинеколог");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229380));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196633));
		ExaminationDao.saveOrUpdateEntity(specOp);

		// The blocks do not follow the order of specialistNames. Each block stands alone, so the
		// order only decides the sequence of saves.
		specOp = ExaminationDao.findSpecOperatorByName("Врач УЗИ");
		specOp.getListStudy().add(ExaminationDao.findStudyById(196672));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196673));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196674));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196675));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196676));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196677));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196688));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Врач по водолазной медицине");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229384));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196641));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196642));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196643));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Врач функциональной диагностики");
		specOp.getListStudy().add(ExaminationDao.findStudyById(196613));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196668));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196686));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196687));
		ExaminationDao.saveOrUpdateEntity(specOp);

		// This is the largest block: 33 studies and no specialist.
		specOp = ExaminationDao.findSpecOperatorByName("Врач-лаборант");
		specOp.getListStudy().add(ExaminationDao.findStudyById(196609));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196610));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196611));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196615));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196620));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196621));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196622));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196623));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196626));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196627));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196628));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196629));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196630));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196631));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196632));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196635));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196636));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196637));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196639));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196640));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196645));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196646));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196655));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196659));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196665));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196670));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196671));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196678));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196679));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196680));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196681));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196683));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196684));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Врач-рентгенолог");
		specOp.getListStudy().add(ExaminationDao.findStudyById(196634));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196648));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196661));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196662));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196663));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196664));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196682));
		ExaminationDao.saveOrUpdateEntity(specOp);

		// From here, several operators each receive a single specialist and no studies.
		specOp = ExaminationDao.findSpecOperatorByName("Дерматовенеролог");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229385));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Инфекционист");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229381));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Нарколог");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229379));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Невролог");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229377));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Оториноларинголог");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229382));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196619));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196624));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196638));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196649));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196669));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Офтальмолог");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229383));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196612));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196614));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196617));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196618));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196625));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196644));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196650));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196652));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196654));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196666));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196667));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Психиатр");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229378));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196656));
		ExaminationDao.saveOrUpdateEntity(specOp);

		// Nothing is added here, so this block only writes back the record as it was loaded.
		specOp = ExaminationDao.findSpecOperatorByName("Психиатр-нарколог");
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Стоматолог");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229386));
		ExaminationDao.saveOrUpdateEntity(specOp);

		// This is the only operator given two specialists.
		specOp = ExaminationDao.findSpecOperatorByName("Терапевт");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229376));
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229389));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196608));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196616));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196651));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196657));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196658));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Уролог");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229387));
		ExaminationDao.saveOrUpdateEntity(specOp);

		specOp = ExaminationDao.findSpecOperatorByName("Хирург");
		specOp.getListSpecialist().add(ExaminationDao.findSpecialistById(229388));
		ExaminationDao.saveOrUpdateEntity(specOp);

		// The last block; like several before it, it attaches studies but no specialist.
		specOp = ExaminationDao.findSpecOperatorByName("Эндоскопист");
		specOp.getListStudy().add(ExaminationDao.findStudyById(196660));
		specOp.getListStudy().add(ExaminationDao.findStudyById(196685));
		ExaminationDao.saveOrUpdateEntity(specOp);
	}

}
