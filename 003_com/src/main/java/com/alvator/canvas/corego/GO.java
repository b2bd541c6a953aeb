package com.alvator.canvas.corego;

import com.alvator.awt.PropertyDialog;
import com.alvator.awt.PropertyPanel;
import com.alvator.awt.UIManager;
import com.alvator.canvas.I18N;
import com.alvator.canvas.commands.DeleteNodeCmd;
import com.alvator.canvas.diagram.MouseTool;
import com.alvator.canvas.diagram.MoveTracker;
import com.alvator.canvas.diagram.NullTracker;
import com.alvator.canvas.diagram.SelectionManager;
import com.alvator.canvas.geometry.RectangleEx;
import com.alvator.canvas.graph.ContainerNode;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelType;
import com.alvator.canvas.graph.Relationship;
import com.alvator.ui.ColorMap;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
    GO is the root class for all the graphic objects in the system.

    One can not and should not instantiate any of these objects.

    A referesher on the naming convention:
    in the examples below, X and Y are possible examples of
    names in that category.

	ISomethingGO 	- Interface
	someSomethingGo 	- Instance
	SomethingGO		- Class
	XYSomethingGO		- Subclass of shape


**/
abstract public class GO extends ContainerNode implements HandleOwner, Drawable {

	/**
		Sets the location of this GO.
	**/
	abstract public void	setPoint( Point pt );


	/**
		Given the point pt, it would return the nearest point on the main
		part of the graphic.
		This function is used to find where on the edge of a box the line from another box attaches.
	**/
	abstract public Point	snapToEdge(Point pt);


	/**
		Moves this GO by the given offset.
	**/
	abstract public	void move( int x, int y );


	/**
		This returns the minimum rectangle in which all the attached handles
		to this object reside.
 	**/
	abstract public RectangleEx 	getRect();



	/**
		Sets the min rectangle in which all the attached handles to this object
		must reside.
 	**/
	abstract public void setRect( RectangleEx rc);


	/**
		This returns the rectangle to be used in snapping object to.
 	**/
	abstract public RectangleEx 	getSnapRect();


	public Insets getInsets() {
		return new Insets( 0, 0, 0, 0 );
	}


	abstract protected void buildHandles( List<Handle> list, boolean editable );


	public Point getTopLeft()						{ return getRect().leftTop(); }

	/**
	 * Children report their Contains origin as parent, and top-level GOs report the owning
	 * Diagram. The origin must implement IParentGO. With no Contains and no Owns relationship the
	 * result is null.
	 */
	public IParentGO getParentGO()					{
		Relationship rel = getParentRelationship();
		if (rel == null) 	{ return getDiagram(); }
		return (IParentGO) rel.getOrigin();
	}

	private Relationship 	getParentRelationship()	{return getInRelationship( RelType.Contains );}

	/**
	 * Returns null when no Owns relationship links this GO to a diagram.
	 */
	public Diagram 	getDiagram() {
		Relationship rel = getInRelationship( RelType.Owns );
		if (rel == null) 	{ return null; }
		return (Diagram) rel.getOrigin();
	}

	public Node		getModel() {
		Relationship rel = getInRelationship( RelType.IsViewedBy );
		if (rel != null)	{ return rel.getOrigin(); }
		else 			    { return null; }
	}


	/**
		The property panels as supplied by the source Node
		used to display the properties in the PropertyDialog.
	**/

	public void buildPropertyPages( List<PropertyPanel> list) {}

	/**
	 * The model's pages are added before this GO's own, so they come first in the dialog. The
	 * dialog is read-only when there is no diagram. It is shown only when at least one page
	 * exists.
	 */
	public void	showProperties() {
		UIManager.setWaitCursor();

		Diagram d = getDiagram();
		boolean editable = false;
		if (d != null)	{ editable = d.isEditable(); }
		PropertyDialog pd = new PropertyDialog( editable );

		Node model = getModel();
		List<PropertyPanel> list = new ArrayList<PropertyPanel>();
		if (model != null) {
			model.buildPropertyPages( list );
		}
		buildPropertyPages( list );

		int sz = list.size();
		if (sz > 0) {
			for( int i=0; i<sz; i++) {
				pd.add(list.get(i));
			}

			pd.showDialog();
		}

		UIManager.setDefaultCursor();
	}


	public void	selected( boolean flag ) {}


	public void	doDoubleClick(Point pt)	{
		showProperties();
	}

	public void	doClick(Point pt)		{}


	/**
	 * Starts from the paint rect and widens it to cover every Repaints target, recursively.
	 * Targets must be GOs, and Repaints links must not form a cycle, or the recursion never ends.
	 */
	public RectangleEx 	getRepaintsRect() {
		RectangleEx myrc = getPaintRect();
		List<Node> repaints = getOutRelCol(RelType.Repaints).getTargetElements();
		for(Node n : repaints) {
			RectangleEx rc = ((GO) n).getRepaintsRect();
			if ( myrc.left  > rc.left )				{ myrc.left = rc.left; }
			if ( myrc.top   > rc.top )				{ myrc.top  = rc.top; }
			if ( myrc.right < rc.right )			{ myrc.right = rc.right; }
			if ( myrc.bottom < rc.bottom )			{ myrc.bottom = rc.bottom; }
		}
		return myrc;
	}


	/**
	 * The old Contains link is removed first, so a GO keeps at most one parent. The parent must
	 * also be a Node.
	 */
	public void	setParentGO( IParentGO parent ) {
		Relationship rel = getParentRelationship();
		if (rel != null)	{ rel.remove(); }
		Node ip = (Node) parent;
		ip.connectTo( this, RelType.Contains );
	}


	/**
	 * A "ColorType" user property overrides colorName. It is read from the model, or from this GO
	 * when there is no model. defaultColor is used only when ColorMap has no entry.
	 */
	protected Color getColor( String colorName , Color defaultColor) {
		Node model = getModel();
		if (model == null)	{ model = this; }
		String color = model.getUserProperty( "ColorType" );

		Color col = ColorMap.getColor( (color != null)? color : colorName );
		if (col != null)	{ return col; }
		return defaultColor;
	}


	static	protected Color	getShadowColor() {
		Color color = ColorMap.getColor( "shadow" );
		if (color != null)	{ return color; }
		return Color.gray;
	}


	/**
	 * facet is ignored; the whole shape is redrawn.
	 */
	public void	update( String facet ) {
		Diagram d = getDiagram();
		if (d != null)	{ d.drawShape(this);  }
	}


	/**
	 * Requires an owning diagram. Read-only diagrams get a tracker that does not move the GO.
	 */
	public MouseTool getTracker( SelectionManager sm, MouseEvent e) {
		Diagram d = getDiagram();
		if (d.isEditable())	{ return new MoveTracker( sm, this ); }
		else					{ return new NullTracker( sm, this ); }
	}


	public List<Handle> handles( boolean editable ) {
		List<Handle> list = new ArrayList<Handle>();
		buildHandles( list, editable );
		return list;
	}



	//
	//	Converts a string into the stereotype string
	//
	static public String stereotype( String s ) {
		// Wraps s in guillemets, e.g. "entity" gives «entity».
		return "\u00AB" + s + "\u00BB";
	}


	public JPopupMenu getPopupMenu( Point pt ) {
		JPopupMenu pm = new JPopupMenu();
		JMenuItem mi = new JMenuItem( I18N.CANVAS.getString("GO.Properties") );
		mi.addActionListener(new ShowGOPropertiesListener() );
		pm.add(mi);

		mi = new JMenuItem( I18N.CANVAS.getString("GO.DeleteGraphic") );
		mi.addActionListener(new DeleteGOListener() );
		Diagram d = getDiagram();
		// The delete item stays in the menu but is disabled while the diagram is read-only.
		mi.setEnabled((d != null) && d.isEditable());
		pm.add(mi);

		return pm;
	}


	/**
	 * Does nothing when unowned or read-only. The redraw comes after removal so the vacated area
	 * is repainted.
	 */
	public void 	delete() {
		Diagram d = getDiagram();
		if ((d != null) && (d.isEditable())) {
			super.delete();
			d.drawShape(this);
		}
	}



	public class ShowGOPropertiesListener implements ActionListener {
		public void actionPerformed( ActionEvent evt ) {
			showProperties();
		}
	}


	public class DeleteGOListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			Diagram d = getDiagram();
			// Deletion goes through a DeleteNodeCmd run by the diagram; a read-only diagram only
			// beeps.
			if (d.isEditable()) {
				DeleteNodeCmd cmd = new DeleteNodeCmd(d.getCanvas(), GO.this);
				d.doCommand(cmd);
			}
			else {
				Toolkit.getDefaultToolkit().beep();
			}

		}
	}

}
