/*
 * Request body that wraps one FileDTO under the field FileDTO.
 */
package com.jh.common.bean;

public class FileUploadDTO {

	private FileDTO FileDTO;

	public void setFileDTO(FileDTO fileDTO) {
		this.FileDTO = fileDTO;
	}
}
