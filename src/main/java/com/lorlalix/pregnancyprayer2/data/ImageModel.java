/*
 * Field-only holder for an image's ID, file name, path, type, dates and ProjectID.
 */
package com.lorlalix.pregnancyprayer2.data;

public class ImageModel {
    public int ID  = 0;
    public String FileName = "";
    public String FilePath = "";
    public String ImageType ="";
    public String UploadDate ="";
    public String TakenDate ="";
    public int ProjectID =0;

}
