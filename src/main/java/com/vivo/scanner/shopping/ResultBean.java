/*
 * Nested Serializable model of a shopping lookup result: a list of data entries, each with a type
 * id and products, each product with a source and a list of items. Because it is Serializable, a
 * ProductsBean can travel as an intent extra, which the card and list screens read under "data".
 * Only getters exist, so nothing here changes a bean after it is filled.
 */
package com.vivo.scanner.shopping;

import java.io.Serializable;
import java.util.List;

public class ResultBean implements Serializable{
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }


    static public class DataBean implements Serializable{
        private String typeId;
        private List<ProductsBean> products;

        public String getTypeId() {
            return typeId;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        static public class ProductsBean implements Serializable{
            private String source;
            private List<ItemsBean> items;

            public String getSource() {
                return source;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            /**
             * In the screens, detailToApp and packageName drive the in-app jump, detailToH5 is the
             * browser fallback, and tag may be null.
             */
            static public class ItemsBean implements Serializable{
                private String price;
                private String title;
                private String thumbnail;
                private String detailToH5;
                private String packageName;
                private String detailToApp;
                private String tag;

                public String getThumbnail() {
                    return thumbnail;
                }

                public String getPrice() {
                    return price;
                }

                public String getDetailToH5() {
                    return detailToH5;
                }

                public String getDetailToApp() {
                    return detailToApp;
                }

                public String getTitle() {
                    return title;
                }

                public String getTag() {
                    return tag;
                }

                public String getPackageName() {
                    return packageName;
                }
            }
        }
    }
}
