/*
 * Gson model of one nearby hotel service, reached through the nearbyServiceInfo list of
 * HotelCommandsItem. The top level carries identity, address, coordinates, distance, score and
 * star text. Nested types add a service catalog of recommended entries, images at three sizes, and
 * detail links in several forms. Field types are mixed: distance is an int, score a double, and
 * coordinates and stars are strings. Absent keys give null objects, 0 and 0.0, and any numeric use
 * of the string fields needs parsing by the caller.
 */
package com.huawei.draleria.base.entity.travel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every getter returns its field and every setter replaces it. There is no validation, defaulting
 * or derived value, so the object reflects the JSON exactly as parsed.
 */
public class HotelNearbyServiceInfoItem {
    @SerializedName("abilityId")
    private String mAbilityId;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("city")
    private String mCity;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("description")
    private String mDescription;

    /**
     * Null when the key is absent. When present, each of its link forms can still be null
     * separately.
     */
    @SerializedName("detailUrl")
    private DetailUrl mDetailUrl;

    /**
     * Stored as an int, so a fractional JSON value such as 350.5 fails the parse. An absent key
     * reads as 0, which cannot be told apart from a real distance of 0. No unit is set in this
     * class.
     */
    @SerializedName("distance")
    private int mDistance;

    @SerializedName("label")
    private String mLabel;

    /**
     * Latitude and longitude stay strings, like those in Location and AddressInfo, so any distance
     * math must parse them first. locationSystem is kept alongside as a separate string and is not
     * applied to them here.
     */
    @SerializedName("latitude")
    private String mLatitude;

    @SerializedName("locationSystem")
    private String mLocationSystem;

    @SerializedName("longitude")
    private String mLongitude;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("province")
    private String mProvince;

    /**
     * A double, so a missing score reads as 0.0, indistinguishable from a real score of zero.
     */
    @SerializedName("score")
    private double mScore;

    /**
     * Null when the key is absent, and possibly empty when present. Each element is one catalog
     * group.
     */
    @SerializedName("serviceCatalog")
    private List<ServiceCatalogItem> mServiceCatalog;

    @SerializedName("serviceId")
    private String mServiceId;

    @SerializedName("serviceImage")
    private ServiceImage mServiceImage;

    @SerializedName("serviceName")
    private String mServiceName;

    @SerializedName("serviceType")
    private String mServiceType;

    /**
     * Unlike score, stars are kept as a string. Numeric comparison needs parsing, and nothing here
     * limits the text to digits.
     */
    @SerializedName("stars")
    private String mStars;

    public String getAbilityId() {
        return mAbilityId;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getDescription() {
        return mDescription;
    }

    public DetailUrl getDetailUrl() {
        return mDetailUrl;
    }

    public int getDistance() {
        return mDistance;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLocationSystem() {
        return mLocationSystem;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getProvince() {
        return mProvince;
    }

    public double getScore() {
        return mScore;
    }

    public List<ServiceCatalogItem> getServiceCatalog() {
        return mServiceCatalog;
    }

    public String getServiceId() {
        return mServiceId;
    }

    public ServiceImage getServiceImage() {
        return mServiceImage;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public String getStars() {
        return mStars;
    }

    public void setAbilityId(String abilityId) {
        mAbilityId = abilityId;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDetailUrl(DetailUrl detailUrl) {
        mDetailUrl = detailUrl;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLocationSystem(String locationSystem) {
        mLocationSystem = locationSystem;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public void setScore(double score) {
        mScore = score;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getServiceCatalog.
     */
    public void setServiceCatalog(List<ServiceCatalogItem> serviceCatalog) {
        mServiceCatalog = serviceCatalog;
    }

    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    public void setServiceImage(ServiceImage serviceImage) {
        mServiceImage = serviceImage;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        mServiceType = serviceType;
    }

    public void setStars(String stars) {
        mStars = stars;
    }

    /**
     * One group of offers with a name, a type and a lowestPrice. lowestPrice is taken from the
     * JSON, not computed from the prices in catalogInfoList, so the two can disagree if the
     * sender's values do.
     */
    public static class ServiceCatalogItem {
        @SerializedName("catalogInfoList")
        private List<CatalogInfoListItem> mCatalogInfoList;

        @SerializedName("catalogName")
        private String mCatalogName;

        @SerializedName("catalogType")
        private String mCatalogType;

        /**
         * Prices here and in CatalogInfoListItem are kept exactly as sent. Ordering them as text
         * would rank "100" below "99", so parse before comparing.
         */
        @SerializedName("lowestPrice")
        private String mLowestPrice;

        public List<CatalogInfoListItem> getCatalogInfoList() {
            return mCatalogInfoList;
        }

        public String getCatalogName() {
            return mCatalogName;
        }

        public String getCatalogType() {
            return mCatalogType;
        }

        public String getLowestPrice() {
            return mLowestPrice;
        }

        public void setCatalogInfoList(List<CatalogInfoListItem> catalogInfoList) {
            mCatalogInfoList = catalogInfoList;
        }

        public void setCatalogName(String catalogName) {
            mCatalogName = catalogName;
        }

        public void setCatalogType(String catalogType) {
            mCatalogType = catalogType;
        }

        public void setLowestPrice(String lowestPrice) {
            mLowestPrice = lowestPrice;
        }

        /**
         * One recommended entry inside a catalog group, with its own price, id, name and image.
         */
        public static class CatalogInfoListItem {
            @SerializedName("price")
            private String mPrice;

            @SerializedName("recommendId")
            private String mRecommendId;

            @SerializedName("recommendImage")
            private RecommendImage mRecommendImage;

            @SerializedName("recommendName")
            private String mRecommendName;

            public String getPrice() {
                return mPrice;
            }

            public String getRecommendId() {
                return mRecommendId;
            }

            public RecommendImage getRecommendImage() {
                return mRecommendImage;
            }

            public String getRecommendName() {
                return mRecommendName;
            }

            public void setPrice(String price) {
                mPrice = price;
            }

            public void setRecommendId(String recommendId) {
                mRecommendId = recommendId;
            }

            public void setRecommendImage(RecommendImage recommendImage) {
                mRecommendImage = recommendImage;
            }

            public void setRecommendName(String recommendName) {
                mRecommendName = recommendName;
            }

            /**
             * Medium and small are bare strings, while large is an object holding a URL and pixel
             * sizes. Code that picks an image size has to handle both shapes.
             */
            public static class RecommendImage {
                @SerializedName("large")
                private Large mLarge;

                @SerializedName("medium")
                private String mMedium;

                @SerializedName("small")
                private String mSmall;

                public Large getLarge() {
                    return mLarge;
                }

                public String getMedium() {
                    return mMedium;
                }

                public String getSmall() {
                    return mSmall;
                }

                public void setLarge(Large large) {
                    mLarge = large;
                }

                public void setMedium(String medium) {
                    mMedium = medium;
                }

                public void setSmall(String small) {
                    mSmall = small;
                }

                /**
                 * Same keys as ServiceImage.Large but a distinct type, so instances cannot be
                 * passed across. Width and height arrive as strings; layout math must parse them
                 * first, for example "640" to 640.
                 */
                public static class Large {
                    @SerializedName("heightPixels")
                    private String mHeightPixels;

                    @SerializedName("url")
                    private String mUrl;

                    @SerializedName("widthPixels")
                    private String mWidthPixels;

                    public String getHeightPixels() {
                        return mHeightPixels;
                    }

                    public String getUrl() {
                        return mUrl;
                    }

                    public String getWidthPixels() {
                        return mWidthPixels;
                    }

                    public void setHeightPixels(String heightPixels) {
                        mHeightPixels = heightPixels;
                    }

                    public void setUrl(String url) {
                        mUrl = url;
                    }

                    public void setWidthPixels(String widthPixels) {
                        mWidthPixels = widthPixels;
                    }
                }
            }
        }
    }

    /**
     * Service image at three sizes, with the same shape as RecommendImage: large is an object,
     * medium and small are strings. Any of them can be null on its own.
     */
    public static class ServiceImage {
        @SerializedName("large")
        private Large mLarge;

        @SerializedName("medium")
        private String mMedium;

        @SerializedName("small")
        private String mSmall;

        public Large getLarge() {
            return mLarge;
        }

        public String getMedium() {
            return mMedium;
        }

        public String getSmall() {
            return mSmall;
        }

        public void setLarge(Large large) {
            mLarge = large;
        }

        public void setMedium(String medium) {
            mMedium = medium;
        }

        public void setSmall(String small) {
            mSmall = small;
        }

        /**
         * Pixel sizes are strings here too. Integer.parseInt throws NumberFormatException on empty
         * or non-numeric text, so guard before using them.
         */
        public static class Large {
            @SerializedName("heightPixels")
            private String mHeightPixels;

            @SerializedName("url")
            private String mUrl;

            @SerializedName("widthPixels")
            private String mWidthPixels;

            public String getHeightPixels() {
                return mHeightPixels;
            }

            public String getUrl() {
                return mUrl;
            }

            public String getWidthPixels() {
                return mWidthPixels;
            }

            public void setHeightPixels(String heightPixels) {
                mHeightPixels = heightPixels;
            }

            public void setUrl(String url) {
                mUrl = url;
            }

            public void setWidthPixels(String widthPixels) {
                mWidthPixels = widthPixels;
            }
        }
    }

    /**
     * Holds up to four ways to open the hotel's detail page, each possibly null on its own.
     * Nothing here chooses among them or ranks them.
     */
    public static class DetailUrl {
        @SerializedName("deepLink")
        private DeepLink mDeepLink;

        /**
         * Stored as a plain string, unlike deepLink and quickApp, which are objects with version
         * requirements.
         */
        @SerializedName("faLink")
        private String mFaLink;

        @SerializedName("quickApp")
        private QuickApp mQuickApp;

        @SerializedName("webURL")
        private String mWebURL;

        public DeepLink getDeepLink() {
            return mDeepLink;
        }

        public String getFaLink() {
            return mFaLink;
        }

        public QuickApp getQuickApp() {
            return mQuickApp;
        }

        public String getWebURL() {
            return mWebURL;
        }

        public void setDeepLink(DeepLink deepLink) {
            mDeepLink = deepLink;
        }

        public void setFaLink(String faLink) {
            mFaLink = faLink;
        }

        public void setQuickApp(QuickApp quickApp) {
            mQuickApp = quickApp;
        }

        public void setWebURL(String webURL) {
            mWebURL = webURL;
        }

        /**
         * Link plus minimum platform and app versions, all as strings. Version checks must parse
         * them, because text comparison ranks "10" below "9".
         */
        public static class QuickApp {
            @SerializedName("minPlatformVersion")
            private String mMinPlatformVersion;

            @SerializedName("minVersion")
            private String mMinVersion;

            @SerializedName("url")
            private String mUrl;

            public String getMinPlatformVersion() {
                return mMinPlatformVersion;
            }

            public String getMinVersion() {
                return mMinVersion;
            }

            public String getUrl() {
                return mUrl;
            }

            public void setMinPlatformVersion(String minPlatformVersion) {
                mMinPlatformVersion = minPlatformVersion;
            }

            public void setMinVersion(String minVersion) {
                mMinVersion = minVersion;
            }

            public void setUrl(String url) {
                mUrl = url;
            }
        }

        /**
         * Target app name and package, minimum Android API level, minimum app version and URL.
         * minAndroidAPILevel is a string, so comparing it with Build.VERSION.SDK_INT takes
         * Integer.parseInt first, which throws on non-numeric text.
         */
        public static class DeepLink {
            @SerializedName("appName")
            private String mAppName;

            @SerializedName("appPackage")
            private String mAppPackage;

            @SerializedName("minAndroidAPILevel")
            private String mMinAndroidAPILevel;

            @SerializedName("minVersion")
            private String mMinVersion;

            @SerializedName("url")
            private String mUrl;

            public String getAppName() {
                return mAppName;
            }

            public String getAppPackage() {
                return mAppPackage;
            }

            public String getMinAndroidAPILevel() {
                return mMinAndroidAPILevel;
            }

            public String getMinVersion() {
                return mMinVersion;
            }

            public String getUrl() {
                return mUrl;
            }

            public void setAppName(String appName) {
                mAppName = appName;
            }

            public void setAppPackage(String appPackage) {
                mAppPackage = appPackage;
            }

            public void setMinAndroidAPILevel(String minAndroidAPILevel) {
                mMinAndroidAPILevel = minAndroidAPILevel;
            }

            public void setMinVersion(String minVersion) {
                mMinVersion = minVersion;
            }

            public void setUrl(String url) {
                mUrl = url;
            }
        }
    }
}
