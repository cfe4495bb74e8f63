/*
 * Turns entities into table rows for PanelWithTable. Each constructor stores the entity's id and
 * fills an ordered list of cell strings. getColumnValue reads that list by column index. The
 * static createTableModel methods define the matching header names and column widths. A row type
 * must be shown in a model with the same number of columns as it has values.
 */
package examinations302.utilities;

import examinations302.entities.Disorders;
import examinations302.entities.ExamLimitation;
import examinations302.entities.Factor;
import examinations302.entities.FactorDisease;
import examinations302.entities.FactorSpec;
import examinations302.entities.FactorStudy;
import examinations302.entities.Specialist;
import examinations302.entities.Study;
import examinations302.register.setStudies.LimiterHandler;

import java.util.ArrayList;
import java.util.List;

import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public class TableData extends TableRow {

    /**
     * Entity id returned by getId, used to identify the row.
     */
    private final Integer id;
    /**
     * Cell values in column order; getColumnValue indexes this list directly.
     */
    private final List<String> values = new ArrayList<>();

    /**
     * Three cells, matching the three headers of createTableModelFactor.
     */
    public TableData(Factor factor) {
        this.id = factor.getId();
        values.add(factor.getFactorId());
        values.add(factor.getAltExam());
        values.add(factor.getFactorDescript());
    }

    public TableData(Integer id, String value) {
        this.id = id;
        values.add(value);
    }

    public TableData(LimiterHandler limiterHandler, ExamLimitation limit) {
        this.id = limit.getId();
        // The stored limit name is passed through the handler, so the cell shows the handler's
        // text for it rather than the raw field.
        values.add(limiterHandler.getLimitName(limit.getLimitName()));
    }

    public TableData(Specialist spec) {
        this.id = spec.getId();
        values.add(spec.getSpec());
    }

    /**
     * The first cell is "*" only when optional is true; null counts as not optional. The
     * specialist name goes in the second cell, fitting the two-column "*" models.
     */
    public TableData(FactorSpec spec) {
        this.id = spec.getId();
        if (spec.getOptional() != null && spec.getOptional()) {            
            this.values.add("*");
        } else {
            this.values.add("");
        }        
        this.values.add(spec.getSpecialist().getSpec());
    }

    public TableData(Study study) {
        this.id = study.getId();
        values.add(study.getStudy());
    }

    /**
     * Same layout as the FactorSpec row: marker cell, then the linked study's name.
     */
    public TableData(FactorStudy study) {
        this.id = study.getId();
        if (study.getOptional() != null && study.getOptional()) {            
            this.values.add("*");
        } else {
            this.values.add("");
        }        
        this.values.add(study.getStudy().getStudy());
    }
    
    public TableData(Disorders disease) {
        this.id = disease.getId();
        values.add(disease.getDisease());
    }
    
    public TableData(FactorDisease disease) {
        this.id = disease.getId();
        values.add(disease.getDisease().getDisease());
    }

    @Override
    public Integer getId() {
        return id;
    }

    /**
     * Throws IndexOutOfBoundsException when i is past the filled cells. A Specialist row has one
     * value, so column 1 would fail if it were shown in a two-column model.
     */
    @Override
    public Object getColumnValue(int i) {
        return values.get(i);
    }

    /**
     * Header and width arrays are parallel, one entry per column. Here there is one column 500
     * wide.
     */
    public static void createTableModelExamLimit(PanelWithTable table) {
        table.createTableModel(new String[]{"Название"}, new Integer[]{500});
    }

    public static void createTableModelFactorDisease(PanelWithTable table) {
        table.createTableModel(new String[]{"Название"}, new Integer[]{500});
    }

    public static void createTableModelDisease2(PanelWithTable table) {
        table.createTableModel(new String[]{"Название"}, new Integer[]{500});
    }

    public static void createTableModelDisease1(PanelWithTable table) {
        table.createTableModel(new String[]{"Название"}, new Integer[]{500});
    }
    
    /**
     * Two columns: a narrow 10-wide "*" marker column and a 300-wide name column, for rows built
     * from FactorStudy or FactorSpec.
     */
    public static void createTableModelJobStudy(PanelWithTable table) {
        table.createTableModel(new String[]{"*","Название"}, new Integer[]{10,300});
    }
    
    public static void createTableModelFactorStudy(PanelWithTable table) {
        table.createTableModel(new String[]{"*","Название"}, new Integer[]{10,300});
    }    

    public static void createTableModelStudy(PanelWithTable table) {
        table.createTableModel(new String[]{"Название"}, new Integer[]{300});
    }
    
        public static void createTableModelJobSpec(PanelWithTable table) {
        table.createTableModel(new String[]{"*", "Название"}, new Integer[]{10, 300});
    }
    
    public static void createTableModelFactorSpec(PanelWithTable table) {
        table.createTableModel(new String[]{"*","Название"}, new Integer[]{10,300});
    }    

    public static void createTableModelSpecialist(PanelWithTable table) {
        table.createTableModel(new String[]{"Название"}, new Integer[]{300});
    }

    public static void createTableModelJob(PanelWithTable table) {
        table.createTableModel(new String[]{"№", "Наименование"}, new Integer[]{60, 700});
    }

    /**
     * Three columns of widths 100, 100 and 700, filled by the Factor constructor's three cells in
     * order.
     */
    public static void createTableModelFactor(PanelWithTable table) {
        table.createTableModel(new String[]{"№", "Доп", "Наименование"}, new Integer[]{100,100, 700});
    }

}
