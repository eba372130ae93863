package eu.caldator.de.search.pojo;

import lombok.Data;

/**
 * What a ping of an API found: whether it answered, and why not when it didn't.
 */
@Data
public class ApiStatusPojo {
	private boolean available;
	private String message;
}
