package com.alvator.data2.datasource.processor;

import com.alvator.ui.wizard.IWizardPage;

import java.util.List;

/**
 * The designer side of a processor type: its names and wizard pages, and the node a new
 * processor starts from.
 */
public interface IProcessorUI
{
   String getName();

   String getPath();

   String getDescription();

   String getType();

   List<IWizardPage> getWizardPages();

   ProcessorNode getDefaultNode();
}
