/*
 * Groups person-level specs, studies and services into per-key aggregates and turns them into
 * table rows sorted by name, ignoring case. Each aggregate is built from the first item of its
 * group, which it counts at once, and takes further items through accumulate. It tracks the number
 * of items, how many have includePayment set to true, and the latest positive cost. The
 * package-visible maps are keyed by strings, and makeKey builds such a key from a name and an
 * optional price; toRow turns an aggregate into a row of include flag, name, total count, paid
 * count and formatted cost.
 */
package unnamed;

import examinations302.entities.PersonService;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.medsoftpro.util.table.TableRow;

public final class PersonPriceRows {

    final Map<String, SpecAggregate> specAggregates = new HashMap();
    final Map<String, StudyAggregate> studyAggregates = new HashMap();
    final Map<String, ServiceAggregate> serviceAggregates = new HashMap();

    /**
     * Appends Float.toString of the price to the name, so one name at different prices gives
     * different keys. Example: ("ECG", 350.0f) gives "ECG350.0", while a null price gives just
     * "ECG".
     */
    static String makeKey(String name, Float price) {

        String key = name;

        if (price != null) {
            key += Float.toString(price);
        }
        return key;
    }

    /**
     * Builds one SpecRow per aggregate and sorts them by name with compareToIgnoreCase, so "abc"
     * and "ABC" compare as equal; an empty map yields an empty list.
     */
    public final List<TableRow> getSpecRows() {

        List<TableRow> list = new ArrayList();

        for (String key : this.specAggregates.keySet()) {
            SpecAggregate spec = this.specAggregates.get(key);
            list.add(spec.toRow());
        }

        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {

                // The casts hold because the list holds only the SpecRow objects built by toRow
                // above.
                SpecRow pSpec1 = (SpecRow) o1;
                SpecRow pSpec2 = (SpecRow) o2;

                return pSpec1.getName().compareToIgnoreCase(pSpec2.getName());
            }
        });
        return list;

    }

    /**
     * Same steps as getSpecRows, applied to studies.
     */
    public final List<TableRow> getStudyRows() {

        List<TableRow> list = new ArrayList();

        for (String key : this.studyAggregates.keySet()) {

            StudyAggregate study = this.studyAggregates.get(key);
            list.add(study.toRow());
        }

        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {

                StudyRow pSpec1 = (StudyRow) o1;
                StudyRow pSpec2 = (StudyRow) o2;

                return pSpec1.getName().compareToIgnoreCase(pSpec2.getName());
            }
        });
        return list;

    }

    /**
     * Same steps as getSpecRows, applied to services.
     */
    public final List<TableRow> getServiceRows() {

        List<TableRow> list = new ArrayList();

        for (String key : this.serviceAggregates.keySet()) {

            ServiceAggregate service = this.serviceAggregates.get(key);
            list.add(service.toRow());
        }

        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {

                ServiceRow pSpec1 = (ServiceRow) o1;
                ServiceRow pSpec2 = (ServiceRow) o2;

                return pSpec1.getName().compareToIgnoreCase(pSpec2.getName());
            }
        });
        return list;

    }

    /**
     * Aggregate for one spec group. The constructor passes its own spec to accumulate, so a new
     * aggregate already has count 1, and paidCount 1 as well when that spec's include flag is
     * true.
     */
    final class SpecAggregate {

        private final PersonSpec spec;
        private int count = 0, paidCount = 0;
        private Float cost = 0f;

        public SpecAggregate(PersonSpec personSpec) {
            this.spec = personSpec;
            this.accumulate(personSpec);
        }

        /**
         * Compares spec names only; the cast throws ClassCastException when obj is of another
         * type.
         */
        @Override
        public final boolean equals(Object obj) {
            SpecAggregate wPersonSpec = (SpecAggregate) obj;
            String specName = this.spec.getSpecName();
            return specName.equals(wPersonSpec.spec.getSpecName());
        }

        /**
         * Each call adds one to count, and a null includePayment counts as unpaid. Cost changes
         * only for a non-null value above zero, so the last positive cost wins: costs 100, null, 0
         * and 120 in turn leave 120, and a group with no positive cost keeps the initial 0.
         */
        public final void accumulate(PersonSpec personSpec) {

            this.count++;

            if (personSpec.getIncludePayment() != null && personSpec.getIncludePayment()) {
                this.paidCount++;
            }
            if (personSpec.getCost() != null && personSpec.getCost() > 0f) {
                this.cost = personSpec.getCost();
            }
        }

        public final SpecRow toRow() {
            return new SpecRow(this.spec, this.count, this.paidCount, this.cost);
        }
    }

    /**
     * Study counterpart of SpecAggregate, with the same counting and cost rules.
     */
    final class StudyAggregate {

        private final PersonStudy study;
        private int count = 0, paidCount = 0;
        private Float cost = 0f;

        public StudyAggregate(PersonStudy personStudy) {
            this.study = personStudy;
            this.accumulate(personStudy);
        }

        @Override
        public final boolean equals(Object obj) {
            StudyAggregate wPersonStudy = (StudyAggregate) obj;
            String studyName = this.study.getStudyName();
            return studyName.equals(wPersonStudy.study.getStudyName());
        }

        public final void accumulate(PersonStudy personStudy) {

            this.count++;

            if (personStudy.getIncludePayment() != null && personStudy.getIncludePayment()) {
                this.paidCount++;
            }

            if (personStudy.getCost() != null && personStudy.getCost() > 0f) {
                this.cost = personStudy.getCost();

            }

        }

        public final StudyRow toRow() {
            return new StudyRow(this.study, this.count, this.paidCount, this.cost);
        }
    }

    /**
     * Service counterpart of SpecAggregate, with the same counting and cost rules.
     */
    final class ServiceAggregate {

        private final PersonService service;
        private int count = 0, paidCount = 0;
        private Float cost = 0f;

        public ServiceAggregate(PersonService personService) {
            this.service = personService;
            this.accumulate(personService);
        }

        @Override
        public final boolean equals(Object obj) {
            ServiceAggregate wPersonService = (ServiceAggregate) obj;
            String serviceName = this.service.getServiceName();
            return serviceName.equals(wPersonService.service.getServiceName());
        }

        public final void accumulate(PersonService personService) {

            this.count++;

            if (personService.getIncludePayment() != null && personService.getIncludePayment()) {
                this.paidCount++;
            }

            if (personService.getCost() != null && personService.getCost() > 0f) {
                this.cost = personService.getCost();

            }

        }

        public final ServiceRow toRow() {
            return new ServiceRow(this.service, this.count, this.paidCount, this.cost);
        }
    }

    /**
     * Row for one spec group. Its list columns are, in order: include flag (starting TRUE), name,
     * total count, paid count and formatted cost, and the getters rely on these positions.
     */
    public static final class SpecRow extends TableRow implements ExamTableUtil.ExamRecord {

        private final Integer specId;
        /**
         * Unformatted cost, kept because the last column holds only its formatted text.
         */
        final Float cost;

        public SpecRow(PersonSpec personSpec, int plan, int include, Float cost) {

            this.specId = personSpec.getId();

            this.list.add(Boolean.TRUE);
            this.list.add(personSpec.getSpecName());

            this.addToList(plan);
            this.addToList(include);

            this.cost = cost;
            this.list.add(ExaminationUtils2.formatCurrency(cost));
        }

        /**
         * Reads column 3, the paid count.
         */
        public final int getIncludeCount() {
            return (Integer) this.list.get(3);
        }

        @Override
        public final Integer getId() {
            return this.specId;
        }

        public final String getName() {
            return (String) this.list.get(1);
        }

        @Override
        public final Boolean getIncludePayment() {
            return (Boolean) this.list.get(0);
        }

        /**
         * Rewrites only column 0; the counts and the cost stay as built.
         */
        @Override
        public final void setIncludePayment(Boolean includePayment) {
            this.list.set(0, includePayment);
        }
    }

    /**
     * Study row with the same columns and accessors as SpecRow.
     */
    public static final class StudyRow extends TableRow implements ExamTableUtil.ExamRecord {

        private final Integer studyId;
        final Float cost;

        public StudyRow(PersonStudy personStudy, int plan, int include, Float cost) {

            this.studyId = personStudy.getId();

            this.list.add(Boolean.TRUE);
            this.list.add(personStudy.getStudyName());

            this.addToList(plan);
            this.addToList(include);

            this.cost = cost;
            this.list.add(ExaminationUtils2.formatCurrency(cost));
        }

        public final int getIncludeCount() {
            return (Integer) this.list.get(3);
        }

        @Override
        public final Integer getId() {
            return this.studyId;
        }

        public final String getName() {
            return (String) this.list.get(1);
        }

        @Override
        public final Boolean getIncludePayment() {
            return (Boolean) this.list.get(0);
        }

        @Override
        public final void setIncludePayment(Boolean includePayment) {
            this.list.set(0, includePayment);
        }
    }

    /**
     * Service row with the same columns and accessors as SpecRow.
     */
    public static final class ServiceRow extends TableRow implements ExamTableUtil.ExamRecord {

        private final Integer serviceId;
        final Float cost;

        public ServiceRow(PersonService personService, int plan, int include, Float cost) {

            this.serviceId = personService.getId();

            this.list.add(Boolean.TRUE);
            this.list.add(personService.getServiceName());

            this.addToList(plan);
            this.addToList(include);

            this.cost = cost;
            this.list.add(ExaminationUtils2.formatCurrency(cost));
        }

        public final int getIncludeCount() {
            return (Integer) this.list.get(3);
        }

        @Override
        public final Integer getId() {
            return this.serviceId;
        }

        public final String getName() {
            return (String) this.list.get(1);
        }

        @Override
        public final Boolean getIncludePayment() {
            return (Boolean) this.list.get(0);
        }

        @Override
        public final void setIncludePayment(Boolean includePayment) {
            this.list.set(0, includePayment);
        }
    }

}
