/*
 * Handles clicks on an article page: link opens the article, collection adds or removes the
 * favorite according to the shared favoriteState text, and any other view gets an image loaded
 * into it.
 */
package com.ez08.estar.control;

import android.view.View;
import android.widget.ImageView;

import com.ez08.appname.app.R;

/**
 * 文章点击监听
 */
final class ArticleContentClickListener implements View.OnClickListener {

	final EStarArticleContent content;
	
	ArticleContentClickListener(EStarArticleContent content) {
	
		this.content = content;
	
	}

	 
	public final void onClick(View view) {
		
		// 获取id

		if(view.getId()== R.id.link){// 详情
			EStarArticleContent.openLink(content);
			
		}else
		
		if(view.getId() == R.id.collection){// 收藏，取消收藏
			
			// A null or unrecognized state means the status is still unknown, so the click queries
			// it rather than toggling.
			if((EStarArticleContent.favoriteState!=null)&&(EStarArticleContent.favoriteState.equals("文章未收藏"))){
				 // 收藏
				EStarArticleContent.requestCollect(content);
			}
			else if((EStarArticleContent.favoriteState!=null)&&(EStarArticleContent.favoriteState.equals("文章已收藏"))){
				// 取消收藏
				EStarArticleContent.requestCollectCancel(content);
				
			}
			
			else{
				// 查询文章状态：收藏？取消收藏
				content.queryFavorited();
			}
			
		}else {
			
			// Other views must be ImageViews, or this cast throws ClassCastException.
			EStarArticleContent.startImageLoad(content, (ImageView)view);
		}
		
	
	}

}
