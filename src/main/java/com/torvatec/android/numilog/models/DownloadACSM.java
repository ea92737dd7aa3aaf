/*
 * Groups four strings for one download, idBook, pathAcsm, saleType and type, behind plain getters
 * and setters. The no-argument constructor leaves all four null. The other takes them in that
 * order, so swapping saleType and type at a call site goes unnoticed, since both are String.
 */
package com.torvatec.android.numilog.models;

public class DownloadACSM {
	String idBook;
	String pathAcsm;
	String saleType, type;
	
	
	public DownloadACSM() {
	
	}
	public DownloadACSM(String idBook, String pathAcsm, String saleType,
			String type) {
		
		this.idBook = idBook;
		this.pathAcsm = pathAcsm;
		this.saleType = saleType;
		this.type = type;
	}
	public String getIdBook() {
		return idBook;
	}
	public void setIdBook(String idBook) {
		this.idBook = idBook;
	}
	public String getPathAcsm() {
		return pathAcsm;
	}
	public void setPathAcsm(String pathAcsm) {
		this.pathAcsm = pathAcsm;
	}
	public String getSaleType() {
		return saleType;
	}
	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
	
		

}
