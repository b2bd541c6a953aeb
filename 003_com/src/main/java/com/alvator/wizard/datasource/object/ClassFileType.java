/*
 * Describes compiled Java class files to the repository as type "Java Class" with extension
 * "class" and an icon loaded from package resources; it returns null for the add, popup and
 * properties actions.
 */
package com.alvator.wizard.datasource.object;

import com.alvator.arch.repository.FileType;
import com.alvator.ui.ImageManager;
import com.alvator.v2.repository.FileObject;

import javax.swing.Action;
import javax.swing.Icon;

public class ClassFileType extends FileType {
	public ClassFileType() {
		super("Java Class", "class", ICON, null);
	}

	@Override
	public Action getAddAction(FileObject parent) {
		return null;
	}

	@Override
	public Action[] getPopupActions(FileObject file) {
		return null;
	}

	@Override
	public Action getPropertiesAction(FileObject file) {
		return null;
	}

	public static final Icon ICON = ImageManager.getIconResource("com/alvator/wizard/datasource/object/resources/objectclass.png");
}
