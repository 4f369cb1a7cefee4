package com.ralronia.mgmtapi.card100;

/**
 * Card state snapshot. The date fields are text in a compact UTC form, and they stay "" until
 * filled.
 */
public class CARD100_INFO {

	public String
        card_sn = "", // SafeCard serial number identification.
        envelope_sn = "", // Identification of the serial number of the SafeCard template
        expiration_date = "", // The date is similar in the format of SafeMobile. Example: 20141003T201700Z.
        activation_date = "", // In a format similar to SafeMobile. Example: 20141003T201700Z.
        block_date = "", // In a format similar to SafeMobile. Example: 20141003T201700Z.
        last_success_auth = "", // Date of the last authentication with success. In a format similar to SafeMobile. Example: 20141003T201700Z.
        last_error_auth = ""; // Date of the last authentication with error, in a format similar to SafeMobile. Example: 20141003T201700Z.
	/**
	 * status defaults to 0, which is Normal. remaining_challenges is not checked against
	 * challenges_capacity here. Both default to 0, so an unfilled object shows no challenges left.
	 */
	public int
        errors = 0, // Number of consecutive error authentications.
        status = 0, // Current status of the SafeCard. The valid status are the following:
        // 0 - Normal
        // 1 - Deactivated
        // 2 - Blocked
        // 3 - Expired
        // 4 - Change PIN
        // 5 - New card
        // 6 - Assigned Card
        challenges_capacity = 0, // Number of challenges supported by the card.
        remaining_challenges = 0; // Number of challenges remaining in the card. Each card initially has a maximum number of answerable challenges. As soon as this number reaches zero, the card will be blocked.
}
