/*
 * Builds a four-cell table row for a client: role name, full name, post and a specialty cell.
 * Blank strings stand in for a missing post or specialty, so the column count never changes.
 */
package examinations302.entities.forTable;

import examinations302.entities.Client;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;
import unnamed.UserRole;

public class ClientForTable extends TableRow {

    private Integer id;

    public ClientForTable(Client client) {
        this.id = client.getId();       
        
        // A client whose surname is exactly "admin" is shown with the role from getLevelByIndex(0)
        // instead of the stored level.
        if (client.getSurname().equals("admin")) {
            list.add(UserRole.getRoleName(UserRole.getLevelByIndex(0)));
        } else {
            list.add(UserRole.getRoleName(client.getLevel()));
        }
        
        list.add(ExaminationUtils2.getFullName(client.getSurname(), client.getName(),
                client.getPatronymic()));
        if (client.getPost() != null) {
            list.add(client.getPost());
        } else {
            list.add("");
        }
        // The specialty name is filled only when the level equals SPECIALIST and a spec operator
        // is set; every other client gets an empty cell.
        if (client.getLevel().equals(UserRole.SPECIALIST)) {
            if (client.getSpecOperator() != null ) {
                list.add(client.getSpecOperator().getSpecName());
            } else {
                list.add("");
            }
        } else {
                list.add("");
        }    
    }

    @Override
    public Integer getId() {
        return id;
    }
}
