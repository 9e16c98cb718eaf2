/*
 * Shows a titled grid of check boxes, one per Component, built once from the collection passed to
 * the constructor. The constructor runs initData, which keys the components by name, sizes the
 * grid and creates the box array in initPanelViews, and then fills that array in
 * notifyDataChanged. Each box writes its state straight back into its Component, so code holding
 * the same objects sees the user's choice.
 */
package com.umeng.integration;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * 组件选择面板
 * 
 */
public class CompPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by mName, so components that share a name collapse to the last one put; box order
	 * follows HashMap iteration, not the input order.
	 */
	protected Map<String, Component> mComponentMap = new HashMap<String, Component>();
	protected JCheckBox[] mCheckBoxs;
	protected int mCompCount = 0;
	protected int mColumnNum = 4;

	public CompPanel(Collection<Component> components, int gridColumn) {
		mColumnNum = gridColumn;

		initData(components);
	}

	protected final void initData(Collection<Component> components) {

		for (Component item : components) {
			mComponentMap.put(item.mName, item);
		}

		// Checked only when assertions are enabled; otherwise an empty collection simply yields an
		// empty grid.
		assert (mComponentMap.size() > 0);

		mCompCount = mComponentMap.size();

		initPanelViews();

		notifyDataChanged();
	}

	protected final void initPanelViews() {
		this.setBackground(Color.WHITE);
		this.setBorder(new LineBorder(new Color(80, 80, 80)));
		this.setBorder(BorderFactory.createTitledBorder("组件选择"));
		this.setBounds(20, 20, 500, 400);
		this.setToolTipText("平台选择面板");

		int rows = 0;
		// Rounds up: 10 components in 4 columns gives 10 % 4 = 2, so rows = 10 / 4 + 1 = 3.
		if (mCompCount % mColumnNum > 0) {
			rows = mCompCount / mColumnNum + 1;
		} else {
			rows = mCompCount / mColumnNum;
		}
		GridLayout gridLayout = new GridLayout(rows, mColumnNum, 10, 10);
		this.setLayout(gridLayout);

		mCheckBoxs = new JCheckBox[mCompCount];
	}

	private void notifyDataChanged() {
		Font font = new Font("宋体", Font.PLAIN, 13);

		List<Component> components = new ArrayList<Component>(mComponentMap.values());
		System.out.println(" components : "+components.size()+", "+mComponentMap.keySet());
		for (int i = 0; i < mCheckBoxs.length; i++) {

			final Component current = components.get(i);

			mCheckBoxs[i] = new JCheckBox(current.mName);
			mCheckBoxs[i].setFont(font);
			mCheckBoxs[i].setBackground(Color.WHITE);
			mCheckBoxs[i].setBounds(0, 0, 100, 40);
			mCheckBoxs[i].setSelected(current.isSelected);
			mCheckBoxs[i].setEnabled(current.isCheckable);
			
			mCheckBoxs[i].addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// Mutates the shared Component, which is how the selection reaches any code
					// holding the same object.
					current.isSelected = ((JCheckBox) (e.getSource())).isSelected();
					System.out.println(current);
				}
			});

			// Components not marked checkable are shown disabled, with a red not-downloaded note
			// appended to the name.
			if (!current.isCheckable) {
				mCheckBoxs[i].setText(current.mName + " 组件未下载!");
				mCheckBoxs[i].setForeground(Color.RED);
			}

			add(mCheckBoxs[i]);
		}

		this.updateUI();
	}

}
