/*
 * Shows the shop's goods in a grid and, when one is tapped, broadcasts that item's details and
 * tells MallFragment which page to show. onCreateView wires up the grid and adapter, looks up the
 * sibling MallFragment and registers a receiver. That receiver refreshes the coin label from
 * MyApplication each time its action arrives, and onDestroy unregisters it. The tap handler itself
 * keeps no state beyond the last Intent it built.
 */
package com.belvivia.personalcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belvivia.adapter.MallGoodsAdapter;
import com.belvivia.baseactivity.MyApplication;
import com.belvivia.dm5u.R;

public class MallGoodsFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Set only by MallGoodsBroadcast, which copies the coin count held in MyApplication.
	 */
	private TextView tvCoinNumber;
	private GridView gridView;
	private MallGoodsAdapter adapter;
	/**
	 * Replaced on every tap, so it only ever holds the Intent from the most recent click.
	 */
	private Intent intent;
	/**
	 * Can be null when the activity has no fragment with id fragment_mallFragment, and onItemClick
	 * calls showItem on it without a check.
	 */
	private MallFragment mallFragment;
	private MallGoodsBroadcast goodsBroadcast;
	private MyApplication myApplication;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means layout parameters that depend on a container are not
		// applied to the root view.
		View v = inflater.inflate(R.layout.mall_goods_fragment, null);
		// Must run before the adapter and listener lines below, because they use gridView, which
		// init assigns.
		init(v);
		adapter = new MallGoodsAdapter(getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		// findFragmentById returns null when no fragment with this id is attached to the
		// activity's support manager.
		mallFragment = (MallFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_mallFragment);
		goodsBroadcast = new MallGoodsBroadcast();
		// Registered here and unregistered in onDestroy, so the pair must stay on the same
		// activity. The filter listens for the action string
		// "com.belvivia.personalcenter.PersonalCenterFragment", and any sender must use exactly that
		// string.
		getActivity().registerReceiver(goodsBroadcast, new IntentFilter("com.belvivia.personalcenter.PersonalCenterFragment"));
		return v;
	}
	
	private void init(View v){
		tvCoinNumber = (TextView) v.findViewById(R.id.textView_mall_coinNumber);
		gridView = (GridView) v.findViewById(R.id.gridView_mallGoodsFragment);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Each grid position maps to one hard-coded item, so these cases only stay correct while
		// the adapter lists its items in the same order. Any position above 14 falls to default,
		// which sends nothing and leaves the page unchanged.
		switch (position) {
		// Each case fills the same four extras, flag, number, pic and text, because receivers read
		// them by these keys. Positions 0 and 1 carry number values of 16600 and 9800 and then
		// switch MallFragment to item 2.
		case 0:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "498充值礼包");
			this.intent.putExtra("number", 16600);
			this.intent.putExtra("pic", R.drawable.mall_498);
			this.intent.putExtra("text", "1.登录小学动漫课堂(www.cartoon-class.example);\n2.使用流程:注册-登录-成为VIP-右上角卡号充值-充值成功;"
					+ "\n3.本卡自充值之日起,一年内有效,可观看所有课程资源;\n4.本卡最终解释权归小学动漫课堂所有");
			// The broadcast goes out before showItem runs, so a receiver on the page being shown
			// gets the details no later than the page switch.
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 1:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "298充值礼包");
			this.intent.putExtra("number", 9800);
			this.intent.putExtra("pic", R.drawable.mall_298);
			this.intent.putExtra("text", "1.登录小学动漫课堂(www.cartoon-class.example);\n2.使用流程:注册-登录-成为VIP-右上角卡号充值-充值成功;"
					+ "\n3.本卡自充值之日起,半年内有效,可观看所有课程资源;\n4.本卡最终解释权归小学动漫课堂所有");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		// This is the only case that uses the action "MallContentFragment" and opens item 1. A
		// receiver that filters only on "MallGoodsFragment" never sees a tap on position 2.
		case 2:
			this.intent = new Intent("MallContentFragment");
			this.intent.putExtra("flag", "color");
			this.intent.putExtra("number", 30);
			this.intent.putExtra("pic", R.drawable.mall_color);
			this.intent.putExtra("text", "color");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(1);
			break;
		// Cases 3 to 14 differ only in flag, pic and text. Each one sends number 100 on the
		// "MallGoodsFragment" action and opens item 2, so adding another entry of this kind means
		// copying one of these cases and changing those three values.
		case 3:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖鼠头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_shu);
			this.intent.putExtra("text", "生肖鼠\n\n观察细致，思维方式有条理,待人和蔼，有自我约束力，遇事能替人着想,适应性强，善于结交各方面的朋友" +
					"\n\n兑换将变为 生肖鼠 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 4:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖牛头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_niu);
			this.intent.putExtra("text", "生肖牛\n\n忠厚老实，务实，责任心强，有耐力,有正义感，爱打抱不平,勤奋努力,有强烈的进取心" +
					"\n\n兑换将变为 生肖牛 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 5:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖虎头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_hu);
			this.intent.putExtra("text", "生肖虎\n\n有朝气,有雄心壮志,敢想敢干,勇于开拓,热情大方,顽强自信,有正义感,乐于助人" +
					"\n\n兑换将变为 生肖虎 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 6:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖兔头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_tu);
			this.intent.putExtra("text", "生肖兔\n\n温柔,善良,乐观,感情细腻,精明灵活,体谅他人,气质高雅,思维细腻" +
					"\n\n兑换将变为 生肖兔 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 7:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖龙头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_long);
			this.intent.putExtra("text", "生肖龙\n\n勇往直前,有旺盛的进取心,聪明,有才能,气度高,孝顺,慷慨,善于理财" +
					"\n\n兑换将变为 生肖龙 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 8:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖蛇头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_she);
			this.intent.putExtra("text", "生肖蛇\n\n精力充沛,随和开朗,专心致志,认真负责,心灵手巧,思路敏捷" +
					"\n\n兑换将变为 生肖蛇 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 9:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖马头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_ma);
			this.intent.putExtra("text", "生肖马\n\n能言善辩,不怕困难,勇往直前,善恶分明,耿直热情" +
					"\n\n兑换将变为 生肖马 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 10:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖羊头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_yang);
			this.intent.putExtra("text", "生肖羊\n\n研究欲强,富有创造性,善良,宽容,有耐心,不惹是非" +
					"\n\n兑换将变为 生肖羊 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 11:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖猴头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_hou);
			this.intent.putExtra("text", "生肖猴\n\n多才多艺,多面手,有进取心,喜欢竞争,生活浪漫,不受拘束" +
					"\n\n兑换将变为 生肖猴 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 12:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖鸡头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_ji);
			this.intent.putExtra("text", "生肖鸡\n\n果断,敏锐,好表现自己,勇往直前,心强好胜,总想一鸣惊人" +
					"\n\n兑换将变为 生肖鸡 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 13:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖狗头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_gou);
			this.intent.putExtra("text", "生肖狗\n\n意志坚定,忠实可靠,聪明,正义,有见识,有条理" +
					"\n\n兑换将变为 生肖狗 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		case 14:
			this.intent = new Intent("MallGoodsFragment");
			this.intent.putExtra("flag", "生肖猪头像T");
			this.intent.putExtra("number", 100);
			this.intent.putExtra("pic", R.drawable.mall_zhu);
			this.intent.putExtra("text", "生肖猪\n\n真挚,诚实,有同情心,凡事热心,信任别人,开朗乐观" +
					"\n\n兑换将变为 生肖猪 头像");
			getActivity().sendBroadcast(intent);
			mallFragment.showItem(2);
			break;
		// Covers positions the switch does not list, including any extra cells the adapter might
		// show.
		default:
			break;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException if this receiver was never
		// registered, so this relies on onCreateView having run on the same activity.
		getActivity().unregisterReceiver(goodsBroadcast);
	}
	
	// Shows the current coin count from the application whenever the broadcast arrives.
	private class MallGoodsBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Looked up again on every broadcast, so getActivity() must still return the activity
			// when one arrives. It does while the receiver stays registered, which lasts until
			// onDestroy.
			myApplication = (MyApplication) getActivity().getApplicationContext();
			String coinNumber = myApplication.getCoinNumber();
			// Uses whatever string the application holds at that moment, so a receiver that
			// arrives with no prior update shows the stored value unchanged.
			tvCoinNumber.setText(coinNumber);
		}
	}
}
