/*
 * Kinds of interaction: a combined fragment, a whole diagram, or a message block.
 */
package model.isd;

public enum InteractionType {

	CombainedFrament, // CombinedFragment
	Diagram, MESSAGEBLOCK
}
