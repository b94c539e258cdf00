/*
 * One row of DBHelper's tickets table. The ticket code is the push channel, and data is JSON text.
 */
package hr.velvelor.model;

public class Ticket {

	private final long id;
	private final String ticketCode;
	private int enabled;
	private final String data;

	public Ticket(long id, String ticketCode, int enabled, String data) {
		this.id = id;
		this.ticketCode = ticketCode;
		this.enabled = enabled;
		this.data = data;
	}

	public long getId() {
		return id;
	}

	public String getTicketCode() {
		return ticketCode;
	}

	public boolean isEnabled() {
		return enabled != 0;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public String getData() {
		return data;
	}
}
