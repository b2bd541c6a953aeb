/*
 * Handles the events of a QBView's table frames. Any move, resize, show or hide of a frame
 * repaints the whole view, so link lines follow the frames. A column's check state is copied into
 * the model's column selection, and closing a frame deselects its table in the model. QBView's
 * propertyChange removes a frame when a "selected-tables" change carries that table as its old
 * value.
 */
package com.alvator.qb.ui;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

class QBTableViewListener
  implements  ComponentListener,
              ItemListener,
              InternalFrameListener
{
  public
  QBTableViewListener(
    QBView  owner)
  {
    m_View = owner;
  }

  @Override
  public void
  componentResized(
    ComponentEvent  ev)
  {
    // The source is cast to QBTableView because this listener is attached only through
    // setTableViewListener; ScrollTracker's synthetic events also use the frame as source.
    m_View.repaint((QBTableView)ev.getSource());
  }

  @Override
  public void
  componentMoved(
    ComponentEvent  ev)
  {
    QBTableView tableView = (QBTableView)ev.getSource();
    m_View.repaint(tableView);
  }

  @Override
  public void
  componentShown(
    ComponentEvent  ev)
  {
    m_View.repaint((QBTableView)ev.getSource());
  }

  @Override
  public void
  componentHidden(
    ComponentEvent  ev)
  {
    m_View.repaint((QBTableView)ev.getSource());
  }

  @Override
  public void
  itemStateChanged(
    ItemEvent ev)
  {
    // The event comes from a column view, and its current check state decides whether the model
    // selects or deselects that column.
    QBColumnView  cv = (QBColumnView)ev.getSource();

    if (cv.isSelected())
      m_View.getModel().selectColumn(cv.getColumn());
    else
      m_View.getModel().deselectColumn(cv.getColumn());
  }

  @Override
  public void
  internalFrameOpened(
    InternalFrameEvent  ev)
  {
    // intentionally blank
  }

  @Override
  public void
  internalFrameClosing(
    InternalFrameEvent  ev)
  {
    // Closing only deselects the table in the model; removing the frame and its links is left to
    // QBView.
    QBTableView tableView = (QBTableView)ev.getSource();

    m_View.getModel().deselectTable(tableView.getTable());
  }

  @Override
  public void
  internalFrameClosed(
    InternalFrameEvent  ev)
  {
    // intentionally blank
  }

  @Override
  public void
  internalFrameIconified(
    InternalFrameEvent  ev)
  {
    // intentionally blank
  }

  @Override
  public void
  internalFrameDeiconified(
    InternalFrameEvent  ev)
  {
    // intentionally blank
  }

  @Override
  public void
  internalFrameActivated(
    InternalFrameEvent  ev)
  {
    // intentionally blank
  }

  @Override
  public void
  internalFrameDeactivated(
    InternalFrameEvent  ev)
  {
    // intentionally blank
  }

  private QBView                  m_View;
}
