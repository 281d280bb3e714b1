/*
 * Represents a login account as an ActiveAndroid row in t_account that persists only the
 * server-assigned accountId and the accountName, while the password, app key, app secret and
 * Application stay in memory. Built with an Application, it reads the app key and secret from
 * manifest metadata and uses the Application as the context for the toasts shown by the two
 * validators. The validators only read the EditText content and report the first rule that fails,
 * so callers copy accepted values in through the setters afterwards.
 */
package com.elrirel.tracker.pedometer.database;

import android.app.Application;
import android.widget.EditText;
import android.widget.Toast;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.elrirel.portal.data.NoSerialize;
import com.elrirel.portal.data.cache.data.CloudData;
import com.elrirel.tracker.pedometer.R;
import com.elrirel.tracker.pedometer.common.MetaDataManager;
import com.elrirel.tracker.pedometer.common.Utils;

@Table(name = "t_account")
public class Accounts extends Model  implements CloudData<Accounts> {
    @Column(name = "accountId")
    private String accountId;

    @Column(name = "accountName")
    private String accountName;

    /** Sent with the login or registration only; never stored. */
    private String accountPassword;

    @NoSerialize
    private String appKey;

    @NoSerialize
    private String appSecrect;

    @NoSerialize
    private Application application;

    /**
     * The no-argument form leaves application, appKey and appSecrect null. ActiveAndroid uses it
     * to build rows read from the table. The validators need the Application constructor instead,
     * because they pass application to Toast.
     */
    public Accounts() {
    }

    public Accounts(Application application) {
        super();
        this.application = application;

        appKey =MetaDataManager.getApplicationMetaString(application,MetaDataManager.APP_KEY);
        appSecrect =MetaDataManager.getApplicationMetaString(application,MetaDataManager.APP_SECRECT);

    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecrect() {
        return appSecrect;
    }

    @Override
    public Class<Accounts> getClassType() {
        return Accounts.class;
    }


    /**
     * Rules are checked in this order: empty, then email format, then more than 40 characters. The
     * first failure focuses the field, shows its toast and returns false. A well-formed
     * 41-character address passes the format check and fails on length.
     */
    public boolean isAccountNameValid(EditText accountNameEditText) {
        String accountName = accountNameEditText.getText().toString();
        if (Utils.isEmptyString(accountName)) {
            accountNameEditText.requestFocus();
            Toast.makeText(application, R.string.error_empty_email, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            //检查邮箱
            if (!Utils.isEmail(accountName)) {
                accountNameEditText.requestFocus();
                Toast.makeText(application, R.string.error_email_not_correct_format, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (accountName.length() > 40) {
                accountNameEditText.requestFocus();
                Toast.makeText(application, R.string.error_email_too_long, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * After the empty check, accepts 6 to 20 characters inclusive: "abcde" (5) fails and 20
     * characters pass. On failure the field is focused and its text selected, so new typing
     * replaces it.
     */
    public boolean isAccountPasswordValid(EditText accountPasswordEditText) {
        String clientPassword = accountPasswordEditText.getText().toString();

        if (Utils.isEmptyString(clientPassword)) {
            accountPasswordEditText.requestFocus();
            accountPasswordEditText.selectAll();
            Toast.makeText(application, R.string.error_empty_password, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (clientPassword.length() < 6 || clientPassword.length() > 20) {
                accountPasswordEditText.requestFocus();
                accountPasswordEditText.selectAll();
                Toast.makeText(application, R.string.error_password_length_incorrect, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }


    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecrect(String appSecrect) {
        this.appSecrect = appSecrect;
    }

    /**
     * The cloud id becomes accountId, which DatabaseHelper compares with the stored user account
     * id to find this account and its person.
     */
    @Override
    public void setId(String serverId) {
        this.accountId=serverId;
    }

    @Override
    public void setData(Accounts CloudData) {

    }

}
