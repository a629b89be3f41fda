package net.talvomex.cpe;

/**
 * This interface should be implemented by any component that can be refreshed.
 */
public interface RefreshableComponent {
	/**
	 * Both methods take the descriptor of the affected policy.
	 */
	public void refresh(PolicyDescriptor policyDescriptor);
	public void forceCheck(PolicyDescriptor policyDescriptor);
}
