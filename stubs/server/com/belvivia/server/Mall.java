// Part of the web-service stand-in (see WebService).
package com.belvivia.server;

import com.belvivia.baseactivity.Constant;
import com.belvivia.server.WebService.Answer;
import com.belvivia.server.WebService.Question;
import com.belvivia.server.WebService.User;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/** Mall items, tasks and achievements, the zodiac head pictures and the game downloads. */
class Mall {
	private static final List<String> HEADS = Arrays.asList("生肖鼠头像", "生肖牛头像", "生肖虎头像", "生肖兔头像",
			"生肖龙头像", "生肖蛇头像", "生肖马头像", "生肖羊头像", "生肖猴头像", "生肖鸡头像", "生肖狗头像", "生肖猪头像");

	static void install(final WebService service) {
		// 头像、昵称颜色: 名字末尾 T 为使用中, F 为不使用; 登录(WGRDL)时原样返回
		service.on(Constant.WGMHEAD, request -> {
			User user = service.user(request.get("uid"));
			if (user == null) {
				return WebService.row("ShopHead", "0");
			}
			user.shopHead = request.get("myhead");
			return WebService.row("ShopHead", "1");
		});
		service.on(Constant.WGMCOLOR, request -> {
			User user = service.user(request.get("uid"));
			if (user == null) {
				return WebService.row("ShopColor", "0");
			}
			user.colorName = request.get("mycolor");
			return WebService.row("ShopColor", "1");
		});
		// 今日任务: 今天回答并被采纳的回答数
		service.on(Constant.WJTCN, request -> {
			String today = WebService.now().substring(0, 10);
			int adopted = 0;
			for (Question question : service.questions) {
				for (Answer answer : question.answers) {
					if (answer.userId.equals(request.get("R_UserId")) && answer.adopted && answer.time.startsWith(today)) {
						adopted++;
					}
				}
			}
			return WebService.row("AdoptedCount", String.valueOf(adopted));
		});
		// 我的成就: 提问数、回答数、被采纳数
		service.on(Constant.WGCJ, request -> {
			String id = request.get("aid");
			int questions = 0, answers = 0, adopted = 0;
			for (Question question : service.questions) {
				if (question.userId.equals(id)) {
					questions++;
				}
				for (Answer answer : question.answers) {
					if (answer.userId.equals(id)) {
						answers++;
						if (answer.adopted) {
							adopted++;
						}
					}
				}
			}
			return WebService.row("questionCount", String.valueOf(questions), "AnswerCount", String.valueOf(answers),
					"AdoptedCount", String.valueOf(adopted));
		});
		// 本月排行榜前十: 按本月提问数
		service.on(Constant.WGPHB, request -> {
			String month = WebService.now().substring(0, 7);
			final Map<String, Integer> asked = new HashMap<String, Integer>();
			for (Question question : service.questions) {
				if (question.time.startsWith(month)) {
					asked.merge(question.userId, 1, Integer::sum);
				}
			}
			List<String> top = new ArrayList<String>(asked.keySet());
			top.sort((a, b) -> asked.get(b) - asked.get(a));
			boolean yes = top.subList(0, Math.min(10, top.size())).contains(request.get("uid"));
			return WebService.row("YesOrNo", yes ? "Yes" : "No");
		});
		// 生肖头像图片: 11..22.png 或 生肖X头像.png, 每个名字一种颜色
		service.onPlain("http://[^/]+/Android/androidAnimalsHead/[^/]+\\.png", request -> {
			String name = URLDecoder.decode(request.url.substring(request.url.lastIndexOf('/') + 1), "UTF-8");
			name = name.substring(0, name.length() - 4);
			int index = HEADS.indexOf(name);
			if (index < 0 && name.matches("1[1-9]|2[0-2]")) {
				index = Integer.parseInt(name) - 11;
			}
			if (index < 0) {
				return null;
			}
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(Color.getHSBColor(index / 12f, 0.6f, 0.9f));
			graphics.fillRect(0, 0, 48, 48);
			graphics.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		});
		// 游戏下载和新版本的安装包(WGX): 每个地址一份固定的编造内容, 不是安装包(续传见 WebService 的 Range)
		service.onPlain("http://(downloads\\.example/Apk|www\\.app\\.example/AndroidApp)/[^/]+\\.apk", request -> {
			byte[] apk = new byte[200 * 1024];
			new Random(request.url.hashCode()).nextBytes(apk);
			return apk;
		});
	}
}
