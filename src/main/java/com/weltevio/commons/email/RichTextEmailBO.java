/*
 * Adds file lists for attachments and inline images to the plain email. The test expects
 * attachments first in a mixed multipart, and images in a related part next to the html body.
 */
package com.weltevio.commons.email;

import java.io.File;
import java.util.List;

/***
 * html内容、附件和内嵌图片的邮件
 */
public class RichTextEmailBO extends EmailBO {

    private List<File> attachments = null;//附件
    private List<File> images = null;//内嵌图片，html中以 cid:文件名 引用

    //get set--------------------------------------
    public List<File> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<File> attachments) {
        this.attachments = attachments;
    }

    public List<File> getImages() {
        return images;
    }

    public void setImages(List<File> images) {
        this.images = images;
    }
    //get set--------------------------------------
}
