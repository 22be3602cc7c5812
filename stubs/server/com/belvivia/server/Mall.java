// Part of the web-service stand-in (see WebService).
package com.belvivia.server;

/** Routes of the stand-in for this area. */
class Mall {
	static void install(WebService service) {
	}
}
