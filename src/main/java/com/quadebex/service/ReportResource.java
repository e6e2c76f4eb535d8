package com.quadebex.service;

// One report resource: the base folder of its report files.
public class ReportResource {

	public String basePath = "";
}
