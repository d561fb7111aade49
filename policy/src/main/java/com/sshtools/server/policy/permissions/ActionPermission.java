package com.sshtools.server.policy.permissions;

import java.security.Permission;

/**
 * A permission that PolicyPermissionsProvider matches by its rule targets, "action:name". It
 * implies only a permission of the same class, name and actions.
 */
public abstract class ActionPermission extends Permission {

	private final String actions;

	protected ActionPermission(String name, String actions) {
		super(name);
		this.actions = actions;
	}

	@Override
	public String getActions() {
		return actions;
	}

	@Override
	public boolean implies(Permission permission) {
		return equals(permission);
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && ((Permission) obj).getName().equals(getName())
				&& ((Permission) obj).getActions().equals(actions);
	}

	@Override
	public int hashCode() {
		return (getClass().getName() + ":" + actions + ":" + getName()).hashCode();
	}
}
