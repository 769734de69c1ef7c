/*
 * Builds and carries requests that grant, deprive or query integer authority values per package
 * name. Each of the three nested builders collects a package-to-integer map in the shared
 * AuthorityBaseBuilder, and build() records a fixed method name before wrapping the builder in
 * AuthorityCallImpl inside a BaseOperation. AuthorityRequest itself pairs IdsCommonData with such
 * a map, moves both through a Parcel, and exposes caller, package and table from the common data
 * when it is present.
 */
package com.huawei.hiai.pdk.dataservice.authority;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.BaseBuilder;
import com.huawei.hiai.pdk.dataservice.BaseOperation;
import com.huawei.hiai.pdk.dataservice.IdsCommonData;

import java.util.HashMap;
import java.util.Map;

public class AuthorityRequest implements Parcelable {
    /**
     * May be null; getCaller, getPackageName and getTableName then return null instead of
     * throwing.
     */
    private IdsCommonData mIdsCommonData;
    /**
     * Keys are package names mapped to integer values, the same shape the builders collect.
     */
    private Map<String, Integer> mAuthority;

    public AuthorityRequest(IdsCommonData idsCommonData, Map<String, Integer> authority){
        this.mIdsCommonData = idsCommonData;
        this.mAuthority = authority;
    }

    public String getCaller() {
        if (mIdsCommonData != null) {
            return mIdsCommonData.getCaller();
        }
        return null;
    }

    public String getPackageName() {
        if (mIdsCommonData != null) {
            return mIdsCommonData.getPackageName();
        }
        return null;
    }

    public String getTableName() {
        if (mIdsCommonData != null) {
            return mIdsCommonData.getTableName();
        }
        return null;
    }

    /**
     * Write common data and authority map
     *
     * @param out     Write out data parcel
     * @param flags parameter
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Common data is written first and the map second; the Parcel constructor must read in the
        // same order.
        out.writeParcelable(mIdsCommonData, flags);
        out.writeMap(mAuthority);
    }

    /**
     * Parcelable.Creator
     */
    public static final Creator<AuthorityRequest> CREATOR = new Creator<AuthorityRequest>() {
        @Override
        public AuthorityRequest createFromParcel(Parcel in) {
            return new AuthorityRequest(in);
        }

        @Override
        public AuthorityRequest[] newArray(int size) {
            return new AuthorityRequest[size];
        }
    };

    protected AuthorityRequest(Parcel in) {
        mIdsCommonData = in.readParcelable(getClass().getClassLoader());
        // readHashMap returns a raw HashMap, so the Integer value type is not checked when
        // reading.
        mAuthority = in.readHashMap(getClass().getClassLoader());
    }

    /**
     * describeContents
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the authority map
     *
     * @return mAuthority map
     */
    public Map<String, Integer> getAuthority() {
        return mAuthority;
    }

    /**
     * Set authority
     *
     * @param authority authority
     */
    public void setAuthority(Map<String, Integer> authority) {
        mAuthority = authority;
    }

    public static class GrantBuilder extends AuthorityBaseBuilder<GrantBuilder> {
        /**
         * Method name that build() records for a grant; the deprive and query builders record
         * their own.
         */
        private static final String AUTHORITY_GRANT = "ids_authority_local_grantAuthority";

        /**
         * build grant operation
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            // The method name is set before the builder is handed to AuthorityCallImpl, since the
            // builder itself, method included, is what gets passed on.
            setMethod(AUTHORITY_GRANT);
            return new BaseOperation(new AuthorityCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return GrantBuilder
         */
        @Override
        protected GrantBuilder self() {
            return this;
        }

        /**
         * Add authority to database
         *
         * @param pkgName package name
         * @param value authority value
         * @return GrantBuilder
         */
        public GrantBuilder addAuthority(String pkgName, int value) {
            // Keys are unique, so adding the same package twice keeps the later value:
            // addAuthority("a", 1) then addAuthority("a", 2) leaves "a" mapped to 2.
            super.addAuthorityBase(pkgName, value);
            return this;
        }

        /**
         * clear the authority map
         *
         * @return GrantBuilder
         */
        public GrantBuilder clearAuthority() {
            super.clearAuthorityBase();
            return this;
        }
    }

    public static class DepriveBuilder extends AuthorityBaseBuilder<DepriveBuilder> {
        private static final String AUTHORITY_DEPRIVE = "ids_authority_local_depriveAuthority";

        /**
         * build deprive operation
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod(AUTHORITY_DEPRIVE);
            return new BaseOperation(new AuthorityCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return DepriveBuilder
         */
        @Override
        protected DepriveBuilder self() {
            return this;
        }

        /**
         * Add package name
         *
         * @param pkgName package name
         * @return DepriveBuilder
         */
        public DepriveBuilder addPackageName(String pkgName) {
            // The value is always 0 here, so only the package names vary; a name added twice
            // appears once.
            super.addAuthorityBase(pkgName, 0);
            return this;
        }

        /**
         * clear the package names
         *
         * @return DepriveBuilder
         */
        public DepriveBuilder clearPackageName() {
            super.clearAuthorityBase();
            return this;
        }
    }

    public static class QueryBuilder extends AuthorityBaseBuilder<QueryBuilder> {
        private static final String AUTHORITY_QUERY = "ids_authority_local_queryAuthority";

        /**
         * build query operation
         *
         * @return BaseOperation
         */
        @Override
        public BaseOperation build() {
            setMethod(AUTHORITY_QUERY);
            return new BaseOperation(new AuthorityCallImpl(this));
        }

        /**
         * Returns this builder
         *
         * @return QueryBuilder
         */
        @Override
        protected QueryBuilder self() {
            return this;
        }

        /**
         * Add package name
         *
         * @param pkgName package name
         * @return QueryBuilder
         */
        public QueryBuilder addPackageName(String pkgName) {
            // As with DepriveBuilder, 0 is a fixed value and a repeated package name collapses to
            // one key.
            super.addAuthorityBase(pkgName, 0);
            return this;
        }

        /**
         * clear the package names
         *
         * @return QueryBuilder
         */
        public QueryBuilder clearPackageName() {
            super.clearAuthorityBase();
            return this;
        }
    }

    /**
     * The self-referencing type parameter lets the shared map helpers live here while each
     * subclass's self() returns its own type for chained calls.
     */
    public abstract static class AuthorityBaseBuilder<T extends AuthorityBaseBuilder<T>> extends BaseBuilder<T> {
        /**
         * One map per builder instance; clearing it drops every pending entry.
         */
        private Map<String, Integer> mAuthority = new HashMap<>();

        protected void addAuthorityBase(String packageName, int value) {
            mAuthority.put(packageName, value);
        }

        protected void clearAuthorityBase() {
            mAuthority.clear();
        }

        public Map<String, Integer> getAuthority() {
            // Returns the live map, not a copy.
            return mAuthority;
        }
    }
}
