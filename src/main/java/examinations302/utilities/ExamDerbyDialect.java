/*
 * Adjusts the Hibernate Derby dialect so that entity Boolean fields map to SMALLINT columns.
 */
package examinations302.utilities;

import java.sql.Types;

import org.hibernate.dialect.DerbyTenSixDialect;

/**
 * Derby dialect with Boolean columns as SMALLINT: the native SQL of FactorDatabase and
 * DatabaseUpgrader writes and reads these flags as 1/null and SMALLINT, and HQL true/false then
 * render as 1/0.
 */
public class ExamDerbyDialect extends DerbyTenSixDialect {

    public ExamDerbyDialect() {
        super();
        // Both type codes are remapped, so a Boolean that is mapped through either one gets a
        // smallint column.
        registerColumnType(Types.BOOLEAN, "smallint");
        registerColumnType(Types.BIT, "smallint");
    }
}
