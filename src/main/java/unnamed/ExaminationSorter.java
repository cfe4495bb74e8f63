/*
 * Orders an examination's services, studies and specialist entries for table display. Services are
 * sorted by name alone, while studies and specialists are split into obligatory and other entries,
 * each group sorted by name ignoring case, with obligatory ones placed first. Entries whose study
 * or specialist is null are logged and dropped, and a Boolean in the returned pair reports that
 * this happened. The row methods wrap the sorted lists in table rows and pass the flag through.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;
import examinations302.entities.forTable.PersonSpecForTable;
import examinations302.entities.forTable.PersonStudyForTable;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.medsoftpro.util.ToupleTwo;
import ru.medsoftpro.util.table.TableRow;

public class ExaminationSorter {
  
  public static List<PersonService> sortedServices(Examination examination) {
    // Sorts a copy, so the examination's own list keeps its order.
    final List<PersonService> list = new ArrayList<PersonService>();
    for (PersonService ps : examination.getListPersonService()) {
      list.add(ps);
    }

    Collections.sort(list, new ServiceNameComparator());

    final List<PersonService> listResult = new ArrayList<PersonService>();
    for (PersonService ps : list) {
      listResult.add(ps);
    }
    return listResult;
  }
  
  /**
   * PersonService objects are added as rows directly, without a wrapper.
   */
  public static List<TableRow> servicesAsRows(Examination examination) {
    final List<TableRow> listTableRow = new ArrayList<TableRow>();
    for (PersonService ps : sortedServices(examination)) {
      listTableRow.add(ps);
    }
    return listTableRow;
  }
  
  /**
   * Raw comparator: anything other than a PersonService fails with ClassCastException.
   */
  static final class ServiceNameComparator implements Comparator {
    @Override
    public int compare(final Object o1, final Object o2) {
      return ((PersonService)o1).getServiceName().compareToIgnoreCase(((PersonService)o2).getServiceName());
    }
  }
  
  // -------------------------------------- Methods for sorting Studies ----------------------------
  
  public static ToupleTwo<List<PersonStudy>, Boolean> sortedStudies(Examination examination) {
    boolean error = false;
    final List<PersonStudy> listObligat = new ArrayList<PersonStudy>();
    final List<PersonStudy> list = new ArrayList<PersonStudy>();
    for (PersonStudy ps : examination.getListPersonStudy()) {
      if (ps.getStudy() != null) {
        // A null obligatory flag counts as not obligatory.
        if (Boolean.TRUE.equals(ps.getStudy().getObligat())) {
          listObligat.add(ps);
        } else {
          list.add(ps);
        }
      } else {
        // Dropping entries with no study is needed because the name comparator dereferences
        // getStudy and would throw on them.
        Logger.getLogger(ExaminationSorter.class.getName()).log(Level.SEVERE,
                "Ошибка внутренних таблиц базы данных: personStudy.getStudy() == null");
        error = true;
      }
    }

    // Collections.sort is stable, so entries with equal names keep their original order. Example:
    // obligatory B with optional C and a gives B, a, C.
    Collections.sort(listObligat, new StudyNameComparator());
    Collections.sort(list, new StudyNameComparator());

    final List<PersonStudy> resultList = new ArrayList<PersonStudy>();
    for (PersonStudy ps : listObligat) {
      resultList.add(ps);
    }

    for (PersonStudy ps : list) {
      resultList.add(ps);
    }

    return new ToupleTwo<List<PersonStudy>, Boolean>(resultList, error);
  }
  
  public static ToupleTwo<List<TableRow>, Boolean/*error*/> studyRows(Window parent, Examination examination) {
    final List<TableRow> listTableRow = new ArrayList<TableRow>();
    // The error flag from sorting is returned unchanged alongside the rows.
    final ToupleTwo<List<PersonStudy>, Boolean> tt = sortedStudies(examination);
    for (PersonStudy ps : tt.first) {
      listTableRow.add(new PersonStudyForTable(ps));
    }
    return new ToupleTwo<List<TableRow>, Boolean>(listTableRow, tt.second);
  }
  
  static final class StudyNameComparator implements Comparator {
    @Override
    public int compare(final Object o1, final Object o2) {
      return ((PersonStudy)o1).getStudy().getStudy().compareToIgnoreCase(((PersonStudy)o2).getStudy().getStudy());
    }
  }
  
  // -------------------------------------- Methods for sorting Specs ----------------------------
  
  public static ToupleTwo<List<PersonSpec>, Boolean> sortedSpecs(Examination examination) {
    boolean error = false;
    final List<PersonSpec> listObligat = new ArrayList<PersonSpec>();
    final List<PersonSpec> list = new ArrayList<PersonSpec>();
    for (PersonSpec ps : examination.getListPersonSpec()) {
      if (ps.getSpecialist() != null) {
        // Same split as for studies, keyed on the specialist's obligatory flag.
        if (Boolean.TRUE.equals(ps.getSpecialist().getObligat())) {
          listObligat.add(ps);
        } else {
          list.add(ps);
        }
      } else {
        // Entries with no specialist are left out, since SpecNameComparator dereferences
        // getSpecialist.
        Logger.getLogger(ExaminationSorter.class.getName()).log(Level.SEVERE,
                "Ошибка внутренних таблиц базы данных: personSpec.getSpecialist() == null");
        error = true;
      }
    }
    Collections.sort(listObligat, new SpecNameComparator());
    Collections.sort(list, new SpecNameComparator());

    final List<PersonSpec> listResult = new ArrayList<PersonSpec>();
    for (PersonSpec ps : listObligat) {
      listResult.add(ps);
    }

    for (PersonSpec ps : list) {      
      listResult.add(ps);
    }
    
    return new ToupleTwo<List<PersonSpec>, Boolean>(listResult, error);
  }
  
  public static ToupleTwo<List<TableRow>, Boolean/*error*/> specRows(Window parent, Examination examination) {
    final List<TableRow> listTableRow = new ArrayList<TableRow>();
    final ToupleTwo<List<PersonSpec>, Boolean> tt = sortedSpecs(examination);
    for (PersonSpec ps : tt.first) {
      listTableRow.add(new PersonSpecForTable(ps));
    }
    return new ToupleTwo<List<TableRow>, Boolean>(listTableRow, tt.second);
  }
  
  static final class SpecNameComparator implements Comparator {
    @Override
    public int compare(final Object o1, final Object o2) {
      // Compares by the specialist's spec name, ignoring case.
      return ((PersonSpec)o1).getSpecialist().getSpec().compareToIgnoreCase(((PersonSpec)o2).getSpecialist().getSpec());
    }
  }
}
