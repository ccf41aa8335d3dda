/*
 * Holds one case category from a JSON feed: a title and its cases, each with an image URL, a video
 * URL that may be empty, and a title. Only ProjectBean is Serializable, so a single case can be
 * serialized on its own but the enclosing category cannot.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.home.info;

import java.io.Serializable;
import java.util.List;

/**
 * 案例分类（官网 cases_zh/en.json）：标题与其下的案例
 */
public class ProjectInfo {
    private String title;
    private List<ProjectBean> cases;

    public String getTitle() {
        return title;
    }

    public List<ProjectBean> getCases() {
        return cases;
    }

    /**
     * 案例：图片、视频地址（可为空）与标题
     */
    public static class ProjectBean implements Serializable {
        private String img;
        private String video;
        private String title;

        public String getImg() {
            return img;
        }

        public String getVideo() {
            return video;
        }

        public String getTitle() {
            return title;
        }
    }
}
