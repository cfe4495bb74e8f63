/*
 * Holds a single shared record of who is logged in: a login status code and the client's id, both
 * kept in the preference store under this class's name. getInstance builds the object on first use
 * from the stored values and loads the matching Client. setClient and changePass change the id in
 * memory, and saveCurrent must then be called to write it back. Whenever no client can be found,
 * the code falls back to a client with surname "admin" and creates that client in the database if
 * it is absent.
 */
package examinations302.utilities;

import examinations302.entities.Client;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

import unnamed.ExaminationDao;
import unnamed.UserRole;
import unnamed.PreferenceStore;

public class CurrentClient implements Serializable {

    /**
     * Login status codes kept in loginStatus and saved under LOGIN_STATUS. A new instance starts
     * as LOGIN_WITHOUT_PASS until the stored value replaces it.
     */
    public static final Integer LOGIN_PASS = 201;
    public static final Integer LOGIN_WITHOUT_PASS = 205;
    public static final Integer LOGIN_AUTO = 209;

    private Integer loginStatus = LOGIN_WITHOUT_PASS;
    private Integer clientId = null;
    private Client user = null;
    private static CurrentClient instance = null;
    
    private static final String LOGIN_STATUS = "LOGIN_STATUS";
    private static final String CLIENT_ID = "CLIENT_ID";
    private static final String NODE = "client";

    private CurrentClient() {
    }

    public void setLoginStatus(Integer loginStatus) {
        this.loginStatus = loginStatus;
    }

    public Integer getLoginStatus() {
        return loginStatus;
    }

    /**
     * Builds the instance only on the first call; later calls return the same object without
     * reading the store again. The stored client id defaults to 0. Only a null id from the store
     * sends it to the admin lookup.
     */
    public static CurrentClient getInstance() {
        if (instance == null) {
            instance = new CurrentClient();
            instance.setLoginStatus(PreferenceStore.getIntOrDefault("examinations302.utilities.CurrentClient", LOGIN_STATUS, LOGIN_WITHOUT_PASS));
            instance.clientId = PreferenceStore.getIntOrDefault("examinations302.utilities.CurrentClient", CLIENT_ID, 0);
            if (instance.clientId != null) {
                instance.user = ExaminationDao.findClientByClientId(instance.clientId);
            } else {
                instance.user = instance.getAdmin();
            }
        }
        return instance;
    }
    
    /**
     * Does nothing if getInstance was never called. Otherwise it writes the in-memory status and
     * id back, so changes made since loading are lost without this call.
     */
    public static void saveCurrent(){
        if (instance != null) {
            PreferenceStore.putInt("examinations302.utilities.CurrentClient", LOGIN_STATUS, instance.loginStatus);
            PreferenceStore.putInt("examinations302.utilities.CurrentClient", CLIENT_ID, instance.clientId);
        }
    }

    /**
     * Returns the first client whose surname is "admin". If there is none, it saves a new one with
     * client id 0 and ADMIN level. It uses the thread's shared session from
     * HibernateUtil.openSession and does not close it, so later work on the same thread reuses
     * that session.
     */
    private Client getAdmin() {
        Session openSession = HibernateUtil.openSession();
        Transaction transaction = openSession.beginTransaction();
        Query createQuery = openSession.createQuery("select client from Client as client where client.surname = 'admin'");
        List list = createQuery.list();
        transaction.commit();
        Client admin = list != null && !list.isEmpty() ? (Client) list.get(0) : null;
        if (admin == null) {
            admin = new Client();
            admin.setSurname("admin");
            admin.setClientId(0);
            admin.setLevel(UserRole.ADMIN);
            admin.setPassword("admin");
            ExaminationDao.saveClient(admin);
            return admin;
        } else {
            return admin;
        }
    }

    /**
     * Decides by surname, not by level. getClient falls back to the admin record when user is
     * null, so this never sees a null client.
     */
    public boolean isAdmin() {
        return this.getClient().getSurname().equals("admin");
    }

    public Client getClient() {
        if (user != null) {
            return user;
        } else {
            user = getAdmin();
            return user;
        }
    }

    /**
     * Saves the password on the given client and records its id. The cached user is left as it
     * was, and the id is only persisted by a later saveCurrent.
     */
    public void changePass(Client client, String pass) {
        client.setPassword(pass);
        ExaminationDao.saveClient(client);
        clientId = client.getClientId();
    }

    /**
     * Keeps only the id from the given object and reloads the client through ExaminationDao, so
     * user holds the stored version rather than the caller's instance.
     */
    public void setClient(Client client) {
        clientId = client.getClientId();
        if (instance.clientId != null) {
            instance.user = ExaminationDao.findClientByClientId(instance.clientId);
        } else {
            instance.user = instance.getAdmin();
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }
}
